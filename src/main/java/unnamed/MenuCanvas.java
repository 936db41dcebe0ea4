/*
 * Draws a full-screen menu under a title bar, a welcome line and an optional logo, moves a
 * highlight with the keys and passes the chosen MenuCommand to the controller's selectCommand. The
 * title bar and unselected rows are rendered once into offscreen images, rebuilt only on a width
 * change; paint copies them and redraws the selected row in highlight colors. isItemVisible
 * decides whether a move changes the selection or scrolls one row.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {
    private final RegistrationForm controller;
    private final MenuCommand[] menuItems;
    /**
     * Large bold font for the title and labels; its height helps set row and bar heights.
     */
    private final Font titleFont;
    private final int titleFontHeight;
    private final int unusedColor;
    private final int textColor;
    /**
     * Same as textColor, so the selected row differs only by its background.
     */
    private final int selectedTextColor;
    private final int highlightColor;
    private final int borderColor;
    private final Image logoImage;
    /**
     * Shift of everything below the title bar; moveDown lowers it and moveUp clamps it at 0, so it
     * stays zero or negative.
     */
    private int scrollOffset;
    /**
     * Strip of square tiles, each as wide as the image is tall; iconSize stays 0 if loading fails.
     */
    private Image iconImage;
    private int iconSize;
    private Image titleBarImage;
    private Image menuImage;
    /**
     * Larger of font height and icon size plus 2 pixels each side; a 20-pixel font and 16-pixel
     * icon give 24.
     */
    private final int itemHeight;
    private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int selectedIndex;

    /**
     * Gives null if the resource is missing or unreadable, so every image here is optional.
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public MenuCanvas(RegistrationForm controller, MenuCommand[] menuItems) {
        this.setTitle("Game Menu");
        this.setFullScreenMode(true);
        this.controller = controller;
        this.menuItems = menuItems;
        this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.titleFontHeight = this.titleFont.getHeight();
        this.unusedColor = 0;
        this.textColor = 0x499bd5;
        this.selectedTextColor = 0x499bd5;
        this.highlightColor = 0x0e283a;
        this.borderColor = 0x323232;
        this.logoImage = loadImage("/hovr/hovr.png");
        this.iconImage = loadImage("/hovr/icon.png");
        if (this.iconImage != null) {
            this.iconSize = this.iconImage.getHeight();
        }
        int baseHeight = this.titleFontHeight > this.iconSize ? this.titleFontHeight : this.iconSize;
        this.itemHeight = baseHeight + 2 + 2;
    }

    /**
     * Clips to one iconSize square at (x, y) and shifts the strip left by tileIndex tiles, so tile
     * 3 of 16-pixel tiles is drawn from x - 48; the caller's clip is then restored.
     */
    private void drawIcon(Graphics g, int tileIndex, int x, int y) {
        if (this.iconImage != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.setClip(x, y, this.iconSize, this.iconSize);
            g.drawImage(this.iconImage, x - tileIndex * this.iconSize, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    /**
     * Draws all rows unselected, on black, into one image kept until the canvas width changes.
     */
    private Image buildMenuImage() {
        int width = this.getWidth();
        if (this.menuImage == null || this.menuImage.getWidth() != width) {
            this.menuImage = Image.createImage(width, this.menuItems.length * this.itemHeight);
            Graphics g = this.menuImage.getGraphics();
            g.setFont(this.titleFont);
            for (int i = 0; i < this.menuItems.length; i++) {
                this.drawMenuItem(this.menuItems[i], g, width, i, 0, 0, 0, this.textColor);
            }
        }
        return this.menuImage;
    }

    /**
     * Paints one row index rows below yOffset: background, outline, an icon tile picked by action
     * id, then the label after the icon.
     */
    private void drawMenuItem(MenuCommand item, Graphics g, int width, int index,
            int yOffset, int bgColor, int borderColor, int textColor) {
        int itemTop = yOffset + this.itemHeight * index;

        g.setColor(bgColor);
        g.fillRect(0, itemTop, width, this.itemHeight);
        g.setColor(borderColor);
        // The outline is one pixel taller than the row, so it overlaps the next row's top edge.
        g.drawRect(0, itemTop, width, this.itemHeight);

        String command = item.getActionId();
        int iconX = 5;
        int iconYOffset = (this.itemHeight - this.iconSize) / 2;

        // Tile 3 serves any action id not listed below; tile 0 is the title bar's.
        int iconIndex = 3;
        if ("cmd:start".equals(command)) {
            iconIndex = 1;
        } else if ("cmd:login".equals(command)) {
            iconIndex = 2;
        } else if ("cmd:exit".equals(command)) {
            iconIndex = 6;
        } else if ("cmd:help".equals(command)) {
            iconIndex = 4;
        } else if ("cmd:community".equals(command)) {
            iconIndex = 5;
        }

        this.drawIcon(g, iconIndex, iconX, itemTop + iconYOffset);
        int textYOffset = (this.itemHeight - this.titleFont.getHeight()) / 2;

        g.setColor(textColor);
        g.drawString(item.getLabel(), iconX + this.iconSize + 5, itemTop + textYOffset, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Null when the canvas has no title, which paint and isItemVisible treat as no bar; otherwise
     * cached per width, as tall as a row's content plus 3 pixels each side.
     */
    private Image buildTitleBar() {
        if (this.getTitle() == null) {
            return null;
        } else {
            int width = this.getWidth();
            if (this.titleBarImage == null || this.titleBarImage.getWidth() != width) {
                int barHeight;
                if (this.iconSize > this.titleFont.getHeight()) {
                    barHeight = this.iconSize;
                } else {
                    barHeight = this.titleFont.getHeight();
                }
                barHeight = barHeight + 3 + 3;

                this.titleBarImage = Image.createImage(width, barHeight);
                Graphics g = this.titleBarImage.getGraphics();

                g.setColor(0x282828);
                g.fillRect(0, 0, width, barHeight);

                g.setColor(0x3b3b3b);
                g.drawLine(0, barHeight - 1, width, barHeight - 1);

                this.drawIcon(g, 0, 4, 3);

                g.setFont(this.titleFont);
                g.setColor(0xff9905);
                g.drawString(this.getTitle(), 4 + this.iconSize + 4, (barHeight - this.titleFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
            return this.titleBarImage;
        }
    }

    protected final void paint(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        Image titleBar = null;
        int yOffset = 0;

        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        titleBar = this.buildTitleBar();

        if (titleBar != null) {
            g.drawImage(titleBar, 0, 0, Graphics.TOP | Graphics.LEFT);
            yOffset = titleBar.getHeight();
            g.setClip(0, titleBar.getHeight(), width, this.getHeight() - titleBar.getHeight());
        }

        // Only the content below the title bar is clipped and translated by scrollOffset, so the
        // bar stays fixed.
        g.translate(0, this.scrollOffset);
        // Read on every repaint; only exactly three strings give a username, otherwise the
        // unregistered text shows.
        String[] args = RecordHelper.readLogin();
        String username = null;

        if (args != null && args.length == 3) {
            username = args[0];
        }

        g.setColor(this.textColor);
        g.setFont(this.smallFont);

        String welcomeMsg = "Unregistered";
        if (username != null) {
            welcomeMsg = "Welcome " + username;
        }
        g.drawString(welcomeMsg, width - this.smallFont.stringWidth(welcomeMsg) - 5, yOffset, Graphics.TOP | Graphics.LEFT);

        yOffset += this.smallFont.getHeight();

        Image logo = this.logoImage;
        if (logo != null) {
            g.drawImage(logo, (width - logo.getWidth()) / 2, yOffset, Graphics.TOP | Graphics.LEFT);
            yOffset += logo.getHeight();
        }

        Image menuImage = this.buildMenuImage();
        if (menuImage != null) {
            g.drawImage(menuImage, 0, yOffset, Graphics.TOP | Graphics.LEFT);
            g.setFont(this.titleFont);
            // Redraws only the selected row over its cached copy, in highlight colors.
            this.drawMenuItem(this.menuItems[this.selectedIndex], g, width, this.selectedIndex,
                    yOffset, this.highlightColor, this.borderColor,
                    this.selectedTextColor);
            yOffset += menuImage.getHeight();
        }

    }

    /**
     * Game actions UP or LEFT move up, RIGHT or DOWN move down, and FIRE selects. Otherwise keys
     * 2, 8 and 5 do the same.
     */
    protected final void keyPressed(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case UP:
            case LEFT:
                this.moveUp();
                break;
            case RIGHT:
            case DOWN:
                this.moveDown();
                break;
            case FIRE:
                this.selectCurrent();
                break;
            default:
                switch (keyCode) {
                    case KEY_NUM2:
                        this.moveUp();
                        break;
                    // No break: 5 falls through to the break under default, so it only selects.
                    case KEY_NUM5:
                        this.selectCurrent();
                    case KEY_NUM3:
                    case KEY_NUM4:
                    default:
                        break;
                    case KEY_NUM8:
                        this.moveDown();
                }
        }
    }

    private final void selectCurrent() {
        MenuCommand item = this.menuItems[this.selectedIndex];

        if (this.menuItems != null) {
            this.controller.selectCommand(item);
        }
    }

    /**
     * At the last item nothing happens. If the next row is off screen the menu scrolls up a row
     * and the selection stays, so a later press tests again.
     */
    private final void moveDown() {
        if (this.selectedIndex + 1 < this.menuItems.length) {
            if (this.isItemVisible(this.selectedIndex + 1)) {
                ++this.selectedIndex;
            } else {
                this.scrollOffset -= this.itemHeight;
            }

            this.repaint();
        }
    }

    /**
     * Takes the row above if visible, else scrolls down a row; at the first item it still scrolls
     * back toward the logo, with scrollOffset clamped at 0.
     */
    private final void moveUp() {
        if (this.selectedIndex - 1 >= 0) {
            if (this.isItemVisible(this.selectedIndex - 1)) {
                --this.selectedIndex;
            } else {
                this.scrollOffset += this.itemHeight;
                if (this.scrollOffset > 0) {
                    this.scrollOffset = 0;
                }
            }
        } else {
            this.scrollOffset += this.itemHeight;
            if (this.scrollOffset > 0) {
                this.scrollOffset = 0;
            }
        }

        this.repaint();
    }

    /**
     * Sums scrollOffset, welcome line, title bar, logo and index rows for the row's top; visible
     * means at least one row down with two rows still fitting below. With a 320-pixel screen,
     * 24-pixel rows, heights 14, 26 and 100 and no scroll, row 6 starts at 284 and 284 + 48 > 320,
     * so it is not visible.
     */
    private boolean isItemVisible(int index) {
        int itemTop = this.scrollOffset;
        itemTop += this.smallFont.getHeight();
        Image titleBar = this.buildTitleBar();

        if (titleBar != null) {
            itemTop += titleBar.getHeight();
        }

        if (this.logoImage != null) {
            itemTop += this.logoImage.getHeight();
        }

        itemTop += index * this.itemHeight;
        if (itemTop < this.itemHeight) {
            return false;
        } else if (itemTop + (this.itemHeight << 1) > this.getHeight()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Full-screen mode is asked for again each time the canvas is shown.
     */
    protected final void showNotify() {
        this.setFullScreenMode(true);
    }
}
