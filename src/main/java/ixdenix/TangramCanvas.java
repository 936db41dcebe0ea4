/*
 * Runs a tangram puzzle game on a MIDP Canvas. A thread started in the constructor loops forever:
 * it advances timed state in run() and calls repaint, while paint() draws whatever screenState
 * selects and keyPressed() changes that state from key input. The screens are splash (0), the main
 * menu and its Top, Option, Help and About pages (1, with menuSelection choosing the page), play
 * (2), stage select (4), loading (5, 7, 9), intro (6) and 10. Play goes through a Board object
 * that holds the piece geometry, while GameState static fields carry the player name, score,
 * stage, difficulty and timer between screens. High scores, settings and stage progress for each
 * difficulty persist in the RecordStore "rec", which loadRecords creates on first run with a fixed
 * record numbering.
 */
package ixdenix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.WRAPPER;

/**
 * The Runnable side is the animation loop in run(). The constructor starts it on its own thread,
 * so that loop, key events and paint all read and write the fields below.
 */
public final class TangramCanvas extends Canvas implements Runnable {
    /**
     * Resting x of the pause menu while hidden. It is originX - 75, which is -41 with the default
     * origin; the slide-out in drawButtonMenu reaches it exactly in five steps of 10 from 9.
     */
    private int menuHiddenX;
    private int menuY;
    /**
     * Seven high scores, index-aligned with savedNames and rankings; entry i is stored in record
     * 2i+2. The defaults set in the constructor only last until records are read from an existing
     * store.
     */
    private int[] bestScores;
    /**
     * Top-left corner of the 176x208 layout; most drawing adds these to fixed coordinates. paint
     * sets originY back to 44 around the bottom bar of the play screen.
     */
    int originX;
    int originY;
    private final String[] mainMenuItems;
    private final String[] stageCategoryNames;
    private int textOffset;
    /**
     * Flipped by run every eleven ticks while a piece is held, so the held piece's outline
     * alternates between green and red.
     */
    private boolean blinkOn;
    /**
     * Set by the Change action so that the play timer in paint stops counting while the board
     * reloads; run clears it when state 7 ends.
     */
    private boolean timerStopped;
    private boolean menuActive;
    /**
     * True while the pause menu collapses and slides out before its chosen action runs. keyPressed
     * ignores every key until drawButtonMenu clears it.
     */
    private boolean menuActionPending;
    /**
     * Request flag read by resumeMusic; music only restarts when it is set, and resumeMusic clears
     * it.
     */
    public boolean musicResumePending;
    /**
     * Whether the in-game pause menu is shown. While it is true the play timer stops and up/down
     * move menuCursor instead of pieces.
     */
    private boolean pauseMenuOpen;
    /**
     * Sound flag kept as a byte, 1 for on and 0 for off, flipped with 1 - soundOn and stored after
     * the player name in record 15.
     */
    private byte soundOn;
    /**
     * True while the selected piece is held. Direction keys then move it and the back key rotates
     * it, instead of changing which piece is selected.
     */
    private boolean pickMode;
    /**
     * Set when board.isSolved() reports a finished board after a drop. paint then shows the score
     * panel instead of the board until the back key advances.
     */
    private boolean stageClearShown;
    /**
     * Frame counter and phase for drawTopBanner: phase 0 plays the icon on the left, 1 slides the
     * overlay strip, 2 plays the icon on the right.
     */
    private int animTick;
    private int animState;
    /**
     * Cursor icon offsets from a piece's x/y, grouped by piece: row 0 serves pieces 0 and 1, row 1
     * pieces 2 and 3, and rows 2, 3 and 4 pieces 4, 5 and 6. Within a row the index is the piece's
     * orientation, pieces[p][1].
     */
    private int[][][] pieceOffsets;
    /**
     * Order in which next/previous cycle through the seven pieces; selectIndex is a position in
     * this array.
     */
    private int[] selectOrder;
    /**
     * Source rectangles (x, y, w, h) in buttonImage. drawPillLabel uses entry 0 as the left cap, 1
     * as the repeated middle and 2 as the right cap.
     */
    private int[][] titleSlices;
    private int blinkTick;
    /**
     * Number of extra rows on stage select beyond the five categories, read from record 25; it
     * widens the wrap range of stageIndex.
     */
    private int extraStageCount;
    /**
     * Three name/value pairs read from record 25 after extraStageCount. A non-empty first name
     * turns on the page indicator on stage select.
     */
    private String[] bonusNames;
    private String[] bonusValues;
    private int selectedPiece;
    /**
     * Loading-bar progress; paint turns it into a fill of progressRects[1][2] * loadProgress / 68
     * pixels.
     */
    private int loadProgress;
    /**
     * introTick counts frames between intro images and introIndex is how many intro images are
     * drawn, starting with one.
     */
    private int introTick;
    /**
     * Current y of each pause-menu button. The buttons animate between menuBaseY (collapsed) and
     * menuBaseY + (i + 1) * 24 (open).
     */
    private int[] menuItemY;
    /**
     * Current x of the pause menu, moved 10 px per frame between menuHiddenX and the first value
     * that is not below 0.
     */
    private int menuSlideX;
    private int menuBaseY;

    /**
     * Selects what paint draws and what keys and run do: 0 splash, 1 menu pages, 2 play, 4 stage
     * select, 5 loading a stage, 6 intro, 7 reloading after Change, 8 name entry, 9 and 10.
     */
    public int screenState;
    private int helpPage;
    /**
     * Rank of each score entry, 0 for the lowest. The Top page draws entry i at y = originY + 165
     * - rankings[i] * 19, so rank 6 lands in the first row.
     */
    private int[] rankings;
    private Image menuBackground;
    private Image stageBackground;
    private Image frameBackground;
    private Image fadeOverlay;
    private Image logoImage;
    private Image[] introImages;
    private Image menuImage;
    private Image bubbleImage;
    private Image starImage;
    private Image bigPieceIcon;
    private Image buttonImage;
    /**
     * Held direction: 0 none, 1 up, 2 down, 3 left, 4 right. A key press sets it, keyReleased
     * clears it, and run applies it again on each tick, so a held key keeps moving the piece.
     */
    private int keyDirection;
    /**
     * Left cap, middle tile and right cap rectangles in buttonImage for drawMessageBox, each 22 px
     * high.
     */
    private final int[][] buttonSlices;
    private NameEntryForm nameScreen;
    private int introIndex;
    /**
     * One row per intro image: the first two columns plus one form the image file name, the last
     * two are the x/y offsets paint adds when drawing it.
     */
    private int[][] introCoords;
    /**
     * Source rectangle (x, y, w, h) in buttonImage for the header strip drawn at the top of the
     * pause menu.
     */
    private int[] cursorSlice;
    /**
     * Highlighted pause-menu row, 0 to buttonLabels.length - 1; drawButtonMenu acts on it once the
     * menu has slid out.
     */
    private int menuCursor;
    /**
     * Main-menu state: 0-5 highlight one of mainMenuItems; 6 is Top, 7 Option, 8 Help and 9 About,
     * reached from items 1-4 by adding 5. Back from 10 goes to 6.
     */
    private int menuSelection;
	/**
	 * Row on stage select: 0-4 are the categories, higher values the extra rows. Difficulty is
	 * stageIndex + 1 except on row 5.
	 */
	private int stageIndex;

    /**
     * Next playable stage for each difficulty (0-20), kept in records 16-24. Stages below it count
     * as completed.
     */
    private int[] stageProgress;
    private Board board;

    /**
     * Value from 10 to 90, changed by 10 with left/right on the Option page while optionCursor is
     * 2.
     */
    private int optionValue;
    private IxdenixMIDlet midlet;
    private Thread animationThread;

    /**
     * Characters shown on the current About page, set by drawWrappedText and used by scrollText to
     * turn pages.
     */
    private int textLineLength;
    /**
     * Source rectangle in buttonImage for the hint countdown; frames are countdownRect[2] = 9 px
     * apart.
     */
    private int[] countdownRect;

    /**
     * Start time of the hint second being counted; 0 means a new second starts on the next frame.
     */
    private long lastSecondMillis;

    private int optionCursor;
    /**
     * Twenty bubbles, each [x, y, frame, tick, rise speed, ticks per frame], animated by
     * drawBubbles.
     */
    private int[][] bubbles;
    /**
     * Frame start x positions in the bubble strip; a frame's width is the next entry minus its
     * own, so eight entries give seven frames.
     */
    private int[] bubbleFrameX;
    private int textScrollStep;
    /**
     * Loading bar rectangles in buttonImage: [0] the frame, 152x14, and [1] the fill, 143x10,
     * drawn 7 px right and 2 px below the frame.
     */
    private int[][] progressRects;
    private int progressWidth;
    private Random random = new Random();
    private RecordStore recordStore;
    /**
     * Points for the stage just cleared. paint computes them once on the score panel, and the back
     * key adds them to GameState.totalScore.
     */
    private int scoreEarned;
    private int selectIndex;
    private Player music = null;
    /**
     * Pixels a held piece moves per step: 3 inside the board area and 4 outside it, set by
     * applyHeldKey.
     */
    private int moveStep;
    /**
     * Twenty stars on the main menu, same layout as bubbles; the rise speed is kept at 0, so stars
     * twinkle in place.
     */
    private int[][] starParticles;
    /**
     * Frame start x positions in the star strip, giving four frames.
     */
    private int[] starFrameX;
    /**
     * Current frame, 0-9, of the 25 px wide icon animation in drawTopBanner.
     */
    private int glowFrame;
    private String aboutText;
    private String[] controlsPageOne;
    private String[] controlsPageTwo;
    private String[] savedNames;
    private String[] buttonLabels;
    private String[] gameTips; 
    /**
     * Seconds allowed for a stage: 120 for difficulties 1 and 2, 180 for 3 and 4, 240 for 5, set
     * by run when a stage starts.
     */
    private int timeLimit;
    /**
     * Random index into gameTips for the tip shown on the loading screens.
     */
    private int tipIndex;
    /**
     * Message box shown over any screen: 0 none, 100-105 select a message in paint. The next key
     * only dismisses it, and 104 also returns to stage select.
     */
    int alertCode;
    /**
     * Whole seconds the hint has been shown; the hint ends once it passes 2.
     */
    private int hintSeconds;
    /**
     * slideX and slideY position the moving overlay strip in drawTopBanner.
     */
    private int slideX;
    private int slideY;

    /**
     * Sets the default tables and state, reads saved data through loadRecords, loads the splash
     * logo and starts the animation thread last. midlet is assigned before the thread starts
     * because paint and drawBubbles use it to show alerts.
     */
    public TangramCanvas(IxdenixMIDlet midlet) {
        optionValue = 10;
        screenState = 0;
        menuSelection = 0;
        // Order matters: menuSelection 1-4 open pages 6-9, and paint titles pages 7-9 with
        // mainMenuItems[menuSelection - 5].
        mainMenuItems = new String[]{"Start", "Top", "Option", "Help", "About", "Quit"};
        // Five categories, one per difficulty 1-5. The array length also sets where extra stage
        // rows begin and the page size on stage select.
        stageCategoryNames = new String[]{"Animal-easy-", "Building-easy-", "Transport-easy-", "Tools-middle-", "Geometric-hard-"};
        introCoords = new int[][]{

                {1, 7, 57, 52}, {2, 3, 20, 34}, {0, 2, 38, 0}, {4, 0, 51, 0}, {3, 6, 39, 34}, {1, 3, 3, 52},
                {0, 3, 58, 35}};
        stageProgress = new int[9];

        titleSlices = new int[][]{{0, 0, 8, 26}, {16, 0, 16, 26}, {8, 0, 8, 26}, {32, 0, 32, 26}};
        savedNames = new String[]{"no", "no", "no", "no", "no", "no", "no"};
        String[] blankNames = {"no", "no", "no", "no", "no", "no", "no"};
        String[] blankNames1 = {"no", "no", "no", "no", "no", "no", "no"};
        // Defaults that loadRecords writes into a newly created store as the first score table.
        bestScores = new int[]{100, 90, 80, 60, 40, 70, 5};
        rankings = new int[]{0, 0, 0, 0, 0, 0, 0};
        // Pause-menu actions by index: 0 Return, 1 Tip, 2 Change, 3 Next, 4 Up, 5 Menu;
        // drawButtonMenu acts on these positions.
        buttonLabels = new String[]{"Return", "Tip", "Change", "Next", "Up", "Menu"};
        introTick = 0;
        introIndex = 1;
        // Help page 0 and page 1 texts; paint draws one string per 22 px row.
        controlsPageOne = new String[]{"Left Softkey:", "    yes/menu", "Right Softkey: ", "    back/flip",
                "Fire/5：yes/choose", "Up/2: upwards"};
        controlsPageTwo = new String[]{"Down/8: downwards", "Left/4:  left ", "Right/6: right", "0:change voice ",
                "Key *:tips "};

        aboutText = "Brightplay is a professional company which deals in mobile games and other mobile products,"
                + " you can find the best and cheapest games here which can make your game experience much more "
                + "wonderful, each game is selected carefully by our professional staffs in order to make you satisfied."
                + "If you have any questions or suggestions, please login our website www.brightplay.example to find "
                + "the answers or email us at support@brightplay.example, we will be always there and waiting for you!"
                + "--[Published by Northwind Studio]" + "--[Mail:studio@northwind.example]" + "--[QQ:10000000]";
        originX = 34;
        originY = 44;
        soundOn = 1;
        timeLimit = 120;
        cursorSlice = new int[]{32, 0, 82, 24};
        // The hidden menu x is 75 px left of the origin, so the 75 px wide buttons start fully off
        // the layout edge.
        menuHiddenX = originX - 75;
        menuY = originY;
        // All six pause-menu buttons start collapsed at menuY; slideMenuDown spreads them out.
        this.menuItemY = new int[]{this.menuY, this.menuY, this.menuY, this.menuY, this.menuY, this.menuY};
        menuSlideX = menuHiddenX;
        menuBaseY = menuY;
        slideY = 14 + originY;
        slideX = originX;
        animTick = 0;
        glowFrame = 0;
        lastSecondMillis = 0L;
        keyDirection = 0;
        moveStep = 4;
        // Starting at piece 5 matches resetSelection, which sets selectIndex 0 and selectedPiece 5
        // = selectOrder[0].
        selectOrder = new int[]{5, 0, 2, 6, 3, 1, 4};
        buttonSlices = new int[][]{{115, 0, 8, 22}, {131, 0, 16, 22}, {123, 0, 8, 22}};
        int[] barBounds = {0, 50, 42, 9};
        progressRects = new int[][]{{0, 24, 152, 14}, {0, 38, 143, 10}};
        countdownRect = new int[]{0, 48, 9, 13};
        starFrameX = new int[]{20, 40, 59, 75, 95};
        bubbleFrameX = new int[]{0, 9, 20, 30, 40, 50, 62, 70};
        bonusNames = new String[]{"", "", ""};
        bonusValues = new String[]{"", "", ""};
        // For example piece 2 in orientation 3 puts the cursor 7 px right and 8 px below the
        // piece's x/y using row 1, entry {7, 8}.
        pieceOffsets = new int[][][]{
                {{20, 10}, {22, 9}, {4, 20}, {20, 20}, {22, 6}, {6, 20}, {12, 21}, {5, 6}},
                {{8, 3}, {8, 2}, {0, 9}, {7, 8}, {10, 1}, {1, 9}, {5, 9}, {2, 2}},
                {{14, 1}, {13, 4}, {2, 13}, {5, 12}, {15, 1}, {13, 5}, {2, 14}, {5, 13}},
                {{13, 5}, {14, 3}, {2, 11}, {13, 11}, {13, 2}, {3, 11}, {7, 11}, {4, 4}},
                {{9, 7}, {4, 4}}
        };

        gameTips = new String[]{"Press Fire/5 key to Select", "Press RightSoftKey change direction",
                "Press 0 to turn on/off voice", "Select Tip show answer", "User Tip reduce your scroe",
                "Press * show the answer"};

        // Ranks the default scores first; loadRecords ranks again after reading stored scores.
        computeRanks();
        loadRecords();
        try {
            logoImage = Image.createImage("/ui/splogo.png");
        } catch (IOException ignored) {
        }
        this.midlet = midlet;

        // The loop in run starts on the splash state 0 and drives the rest of start-up from there.
        animationThread = new Thread(this);
        animationThread.start();
    }

    /**
     * Stores the current player name and sound flag. The store is opened with create set to false,
     * so a missing store makes this a silent no-op.
     */
    public final void saveSettings() {
        try {
            recordStore = RecordStore.openRecordStore("rec",
                    false);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            try {
                out.writeUTF(GameState.playerName);
                out.writeByte(soundOn);
            } catch (IOException ignored) {
            }
            byte[] data = buffer.toByteArray();
            // Record 15 holds writeUTF(name) followed by one sound byte, the layout loadRecords
            // and readSavedName read back.
            recordStore.setRecord(15, data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
    }

    /**
     * Rebuilds a big-endian int from the first four bytes, adding 256 to negative bytes so each
     * acts as 0-255. For {0, 0, 1, 44} the loop gives ((0 * 256 + 0) * 256 + 1) * 256 = 256, plus
     * 44 = 300. This reads both intToBytes output and DataOutputStream.writeInt output.
     */
    private static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 3; i++) {
            int part;
            if (bytes[i] >= 0) {
                part = value + bytes[i];
            } else {
                part = value + 256 + bytes[i];
            }
            value = part << 8;
        }
        int i;
        if (bytes[3] >= 0) {
            i = value + bytes[3];
        } else {
            i = value + 256 + bytes[3];
        }
        return i;
    }

    /**
     * Sets every stage progress record (16-24) and the in-memory array to 0; the Option page calls
     * this when the player name is deleted.
     */
    private void resetProgress() {
        try {
            recordStore = RecordStore.openRecordStore("rec",
                    false);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            try {
                // writeInt(0) gives four zero bytes, the same four-byte layout bytesToInt reads
                // back.
                out.writeInt(0);
                final byte[] b = buffer.toByteArray();
                for (int i = 0; i < stageProgress.length; i++) {
                    recordStore.setRecord(i + 16, b, 0, b.length);
                    stageProgress[i] = 0;
                }
            } catch (IOException e) {
                System.out.println("error in save  writeint" + e);
            }

            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println("error in save  missionrec" + e);
        }

    }

    /**
     * Draws the about text from textOffset, wrapping greedily at maxWidth and stopping after
     * maxHeight of lines. It stores in textLineLength how many characters this page showed,
     * which scrollText uses to turn pages.
     */
    private void drawWrappedText(Graphics graphics, String text, int x, int y, final int maxWidth, final int maxHeight,
                                 Font font) {
        int start = textOffset;
        int offset = 0;

        // One pixel of spacing is added between lines.
        int lineHeight = font.getHeight() + 1;
        for (int end = textOffset; end < text.length(); ++end) {
            // Stops before a line that would pass maxHeight, recording how far this page got so
            // the next page can start from there.
            if (offset + lineHeight > maxHeight) {
                textLineLength = end - textOffset;
                return;
            }

            // Once the line grows past maxWidth, its last character is dropped and becomes the
            // first character of the next line.
            if (font.stringWidth(text.substring(start, end)) > maxWidth) {
                --end;
                graphics.drawString(text.substring(start, end), x, y + offset, 0);
                start = end;
                offset += lineHeight;
            } else if (end == text.length() - 1) {
                graphics.drawString(text.substring(start, end + 1), x, y + offset, 0);
            }

            // Reaching the end means the page showed everything from textOffset on, so scrollText
            // will not page forward past it.
            if (end == text.length() - 1) {
                textLineLength = text.length() - textOffset;
            }
        }

    }

    /**
     * Draws text with a one-pixel black outline: four black copies shifted by one pixel, then
     * white on top.
     */
    private static void drawOutlinedText(Graphics graphics, String text, int x, int y) {
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y, 0);
        graphics.drawString(text, x - 1, y, 0);
        graphics.drawString(text, x, y + 1, 0);
        graphics.drawString(text, x, y - 1, 0);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, 0);
    }

    /**
     * Draws the black band and frame at the top of menu pages and stage select, and advances a
     * three-phase banner animation by one frame per call. The overlay and icon images load on
     * first use.
     */
    private void drawTopBanner(Graphics graphics) {
        if (fadeOverlay == null) {
            try {
                fadeOverlay = Image.createImage("/ui/touming2.png");
                bigPieceIcon = Image.createImage("/ui/daxing.png");
            } catch (IOException e) {
            }
        }

        graphics.setColor(0);
        int dotX = originX + 3;
        int dotY = originY + 2;
        graphics.fillRect(0, dotY, this.getWidth(), 30);
        // The icon advances one 25 px frame every third call; after frame 9 the phase switches to
        // the overlay slide.
        if (this.animState == 0) {
            graphics.setClip(dotX, dotY, 25, 25);
            graphics.drawImage(bigPieceIcon, dotX - glowFrame * 25, dotY, 0);
            animTick++;
            if (animTick > 2) {
                glowFrame++;
                animTick = 0;
                if (glowFrame > 9) {
                    glowFrame = 0;
                    animState = 1;
                }
            }
        } else if (this.animState == 2) {
            // Phase 2 plays the same icon frames at a mirrored x: 151 - (originX + 3) + 2 *
            // originX, which is 182 with originX 34.
            graphics.setClip(151 - dotX + originX + originX, dotY, 25, 25);
            graphics.drawImage(bigPieceIcon, 151 - dotX + originX + originX - glowFrame * 25, dotY, 0);
            animTick++;
            if (animTick > 2) {
                glowFrame++;
                animTick = 0;
                if (glowFrame > 9) {
                    glowFrame = 0;
                    animState = 0;
                }
            }
        }

        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        graphics.drawImage(frameBackground, 0, 0, 0);
        // The strip slides right by 8 px per frame through a 10 px clip window until slideX
        // reaches 176, then waits eleven frames before phase 2. slideX is set to 0 for the next
        // cycle.
        if (this.animState == 1) {
            if (slideX < 176) {
                slideX += 8;
                graphics.setClip(3 + slideX + 30, slideY, 10, 33);
                graphics.drawImage(fadeOverlay, 33, slideY, 0);
            } else {
                ++animTick;
                if (animTick > 10) {
                    slideX = 0;
                    animTick = 0;
                    animState = 2;
                }
            }
        }

        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    /**
     * Draws a button bar from buttonImage as a left cap, ten middle tiles and a right cap, then
     * centres the label text 40 px (10 tiles of 16 / 4) from x.
     */
    private void drawPillLabel(String label, Graphics graphics, int x, int y, int width) {
        graphics.setClip(x, y, titleSlices[0][2], titleSlices[0][3]);
        graphics.drawImage(buttonImage, x - titleSlices[0][0], y - titleSlices[0][1], 0);

        for (int i = 0; i < 10; ++i) {
            graphics.setClip(x + titleSlices[0][2] + titleSlices[1][2] * i, y, titleSlices[1][2],
                    titleSlices[1][3]);
            graphics.drawImage(buttonImage,
                    x - titleSlices[1][0] + titleSlices[0][2] + titleSlices[1][2] * i,
                    y - titleSlices[1][1], 0);
        }

        graphics.setClip(x + titleSlices[0][2] + titleSlices[1][2] * 10, y, titleSlices[2][2],
                titleSlices[2][3]);
        graphics.drawImage(buttonImage,
                x - titleSlices[2][0] + titleSlices[0][2] + titleSlices[1][2] * 10,
                y - titleSlices[2][1], 0);
        graphics.setClip(0, 0, 176, 208);
        // The clip is reset to the fixed 176x208 layout before the label is drawn.
        drawOutlinedText(graphics, label, x + 10 * titleSlices[1][2] / 4, y + 5);
    }

    /**
     * Draws the edges of the selected piece from its corner coordinates pieces[p][4..11], offset
     * by the origin. Three-cornered pieces use corners 4-9, and pieces 4 and 6 add a fourth corner
     * at 10-11.
     */
    private void drawPieceOutline(Graphics graphics) {
        graphics.drawLine(originX + board.pieces[selectedPiece][4],
                originY + board.pieces[selectedPiece][5],
                originX + board.pieces[selectedPiece][6],
                originY + board.pieces[selectedPiece][7]);
        graphics.drawLine(originX + board.pieces[selectedPiece][6],
                originY + board.pieces[selectedPiece][7],
                originX + board.pieces[selectedPiece][8],
                originY + board.pieces[selectedPiece][9]);
        // For three corners the third edge closes corner 3 back to corner 1; for pieces 4 and 6
        // the path goes corner 3 to corner 4 and then back to corner 1.
        if (selectedPiece != 4 && selectedPiece != 6) {
            graphics.drawLine(originX + board.pieces[selectedPiece][4],
                    originY + board.pieces[selectedPiece][5],
                    originX + board.pieces[selectedPiece][8],
                    originY + board.pieces[selectedPiece][9]);
        } else {
            graphics.drawLine(originX + board.pieces[selectedPiece][10],
                    originY + board.pieces[selectedPiece][11],
                    originX + board.pieces[selectedPiece][8],
                    originY + board.pieces[selectedPiece][9]);
            graphics.drawLine(originX + board.pieces[selectedPiece][4],
                    originY + board.pieces[selectedPiece][5],
                    originX + board.pieces[selectedPiece][10],
                    originY + board.pieces[selectedPiece][11]);
        }

    }

    /**
     * Called every frame while the pause menu is open, as a small state machine. With an action
     * pending it collapses the buttons, slides the menu out, runs the action for menuCursor and
     * clears the flag. Otherwise it slides the menu in and then spreads the buttons.
     */
    private void drawButtonMenu(Graphics graphics) {
        int i;
        if (menuActionPending) {
            // Collapse runs from the last button down; it is done once button 0 is back at menuY.
            if (menuItemY[0] > menuY) {
                slideMenuUp(buttonLabels.length - 1);
            } else if (menuSlideX > menuHiddenX) {
                menuSlideX -= 10;
            } else {
                // The action runs only after the menu has fully left, so the screen it opens never
                // shows a half-hidden menu.
                if (menuCursor == 0) {
                    pauseMenuOpen = false;
                } else if (menuCursor == buttonLabels.length - 1) {
                    showMainMenu();
                    menuActive = false;
                } else if (menuCursor == 1) {
                    if (!GameState.hintShown) {
                        GameState.hintShown = true;
                        GameState.hintCount++;
                    }
                    pauseMenuOpen = false;
                } else if (menuCursor == 2) {
                    // Change swaps the piece type and reloads the matching background, then goes
                    // through loading state 7. The timer is stopped so reload time is not counted;
                    // run clears timerStopped when the board is ready.
                    timerStopped = true;
                    if (GameState.pieceType == 0) {
                        GameState.pieceType = 1;
                    } else {
                        GameState.pieceType = 0;
                    }

                    if (board != null) {
                        board.release();
                    }

                    try {
                        this.stageBackground = Image.createImage("/ui/bg"
                                + (2 - GameState.pieceType) + ".png");
                    } catch (IOException ignored) {
                    }

                    this.screenState = 7;
                    tipIndex = Math.abs(this.random.nextInt()) % this.gameTips.length;
                    pauseMenuOpen = false;
                } else if (menuCursor == 3) {
                    // Next only moves to stages already unlocked: with progress 3 at stage index 2
                    // it goes to index 3, but at index 3 it shows alert 102. Index 19 is the last
                    // stage and shows alert 100.
                    if (stageProgress[GameState.difficulty - 1] < GameState.stage + 1) {
                        alertCode = 102;
                    } else if (GameState.stage + 1 < 20) {

                        GameState.stage++;
                        if (stageIndex < 6) {
                            board.loadStage();

                        }
                    } else {

                        alertCode = 100;
                    }

                    pauseMenuOpen = false;
                } else if (menuCursor == 4) {
                    // Up moves back one stage at most to index 0; at 0 it shows alert 101.
                    if (GameState.stage - 1 >= 0) {

                        GameState.stage--;
                        if (stageIndex < 6) {
                            board.loadStage();

                        }
                    } else {

                        alertCode = 101;
                    }

                    pauseMenuOpen = false;
                }

                menuActionPending = false;
            }
        } else if (menuSlideX < 0) {
            menuSlideX += 10;
        } else {
            slideMenuDown(0);
        }

        // The highlighted button shows the buttonImage frame at its drawn x and the others the
        // frame 75 px further right; the label is also drawn 2 px higher on the highlighted one.
        for (i = 0; i < buttonLabels.length; ++i) {
            if (menuCursor == i) {
                graphics.setClip(menuSlideX + 5, menuItemY[i], 75, 26);
                graphics.drawImage(buttonImage, menuSlideX + 5,
                        menuItemY[i] - (buttonImage.getHeight() - 26), 0);
                drawOutlinedText(graphics, buttonLabels[i], menuSlideX + 12, menuItemY[i] + 2);
            } else {
                graphics.setClip(menuSlideX + 5, menuItemY[i], 75, 26);
                graphics.drawImage(buttonImage, menuSlideX - 75 + 5,
                        menuItemY[i] - (buttonImage.getHeight() - 26), 0);
                drawOutlinedText(graphics, buttonLabels[i], menuSlideX + 5 + 5, menuItemY[i] + 4);
            }
        }

        // The header strip is drawn at the fixed menuY, not at a moving button position.
        graphics.setClip(menuSlideX, menuY, cursorSlice[2], cursorSlice[3]);
        graphics.drawImage(buttonImage, menuSlideX - cursorSlice[0], menuBaseY - cursorSlice[1], 0);
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Draws a centred message box from buttonSlices with its label centred inside. Style 0 fills
     * red, 1 white and 2 draws no fill. The box spans width middle tiles plus caps; its horizontal
     * position comes from the canvas width, not from x.
     */
    private void drawMessageBox(String label, Graphics graphics, int x, int y, int width, int style) {
        if (style == 0) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(16777215);
        }
        // For example width 10 gives 16 * 11 = 176 px, so on a 176 px canvas the box starts at x
        // 0.
        int buttonWidth = buttonSlices[1][2] * (width + 1);
        int buttonX = this.getWidth() / 2 - buttonWidth / 2;
        if (style != 2) {
        graphics.fillRect(buttonX, y + 1, buttonWidth, buttonSlices[2][3] - 2);
        }
        graphics.setClip(buttonX, y, buttonSlices[0][2], buttonSlices[0][3]);
        graphics.drawImage(buttonImage, buttonX - buttonSlices[0][0], y - buttonSlices[0][1], 0);

        for (int i = 0; i < width; ++i) {
            graphics.setClip(buttonX + buttonSlices[0][2] + buttonSlices[1][2] * i, y, buttonSlices[1][2],
                    buttonSlices[1][3]);
            graphics.drawImage(buttonImage,
                    buttonX - buttonSlices[1][0] + buttonSlices[0][2] + buttonSlices[1][2] * i,
                    y - buttonSlices[1][1], 0);
        }

        graphics.setClip(buttonX + buttonSlices[0][2] + buttonSlices[1][2] * width, y, buttonSlices[2][2],
                buttonSlices[2][3]);
        graphics.drawImage(buttonImage,
                buttonX - buttonSlices[2][0] + buttonSlices[0][2] + buttonSlices[1][2] * width,
                y - buttonSlices[2][1], 0);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        drawOutlinedText(graphics, label, buttonX + buttonWidth / 2
                - GameState.smallFont.stringWidth(label) / 2, y + 5);
    }

    /**
     * Draws and advances the twenty bubbles by one frame: each rises by its speed, changes
     * animation frame every bubbles[i][5] ticks and wraps after the seventh frame. A bubble that
     * rises above the top is respawned at random.
     */
    private void drawBubbles(Graphics graphics) {
        try {
            if (bubbleImage == null) {
                bubbleImage = Image.createImage("/ui/paopo.png");
            }

            if (bubbleImage == null || bubbles == null) {
                return;
            }

            for (int i = 0; i < 20; ++i) {
                graphics.setClip(bubbles[i][0], bubbles[i][1],
                        bubbleFrameX[bubbles[i][2] + 1] - bubbleFrameX[bubbles[i][2]], 11);
                graphics.drawImage(bubbleImage, bubbles[i][0] - bubbleFrameX[bubbles[i][2]],
                        bubbles[i][1], 0);
                bubbles[i][1] -= bubbles[i][4];
                ++bubbles[i][3];
                // For example an interval of 12 changes the frame on ticks 12, 24 and so on; frame
                // 6 is the last valid one because frame widths need the following entry.
                if (bubbles[i][3] % bubbles[i][5] == 0) {
                    ++bubbles[i][2];
                    if (bubbles[i][2] > bubbleFrameX.length - 2) {
                        bubbles[i][2] = 0;
                    }
                }

                // Respawn values: x anywhere across the width, y from -10 to 197, speed 1-3 px per
                // frame and 10-19 ticks per frame.
                if (bubbles[i][1] < 0) {
                    bubbles[i][0] = Math.abs(this.random.nextInt()) % this.getWidth();
                    bubbles[i][1] = Math.abs(this.random.nextInt()) % 208 - 10;
                    bubbles[i][2] = 0;
                    bubbles[i][3] = 0;
                    bubbles[i][4] = Math.abs(this.random.nextInt()) % 3 + 1;
                    bubbles[i][5] = Math.abs(this.random.nextInt()) % 10 + 10;
                }
            }
        } catch (Exception e) {
            Alert alert = new Alert("error ", "paopo =" + e, null, null);
            Display.getDisplay(this.midlet).setCurrent(alert);
        }

        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Seeds the bubble animation, then reads saved names, scores, settings and stage progress from
     * the store. If the store cannot be opened it is created and filled with the current defaults.
     * Finally it ranks the scores and sets GameState.totalScore to the score stored under the
     * current player name.
     */
    private void loadRecords() {
        try {
            this.bubbleImage = Image.createImage("/ui/paopo.png");
        } catch (IOException ignored) {
        }

        // Each bubble gets a random position, frame 0, a speed of 1-3 and an interval of 10-19
        // ticks.
        this.bubbles = new int[20][6];

        for (int i = 0; i < 20; ++i) {
            this.bubbles[i][0] = Math.abs(this.random.nextInt()) % this.getWidth();
            this.bubbles[i][1] = Math.abs(this.random.nextInt()) % this.getHeight() - 10;
            this.bubbles[i][2] = 0;
            this.bubbles[i][3] = 0;
            this.bubbles[i][4] = Math.abs(this.random.nextInt()) % 3 + 1;
            this.bubbles[i][5] = Math.abs(this.random.nextInt()) % 10 + 10;
        }

        // Record layout: 1-14 name/score pairs, 15 player name and sound flag,
        // 16-24 stage progress, 25 extra stage data.
        try {
            try {
                recordStore = RecordStore.openRecordStore("rec",
                        false);
                if (recordStore.getNumRecords() > 0) {
                    for (int i = 0; i < savedNames.length; ++i) {
                        // Name i is record 2i+1 and its score record 2i+2, so entry 0 uses records
                        // 1-2 and entry 6 records 13-14.
                        byte[] record = recordStore.getRecord((i << 1) + 1);
                        try {
                            ByteArrayInputStream input = new ByteArrayInputStream(record);
                            DataInputStream dataIn = new DataInputStream(input);
                            savedNames[i] = dataIn.readUTF();
                        } catch (Exception ignored) {
                        }

                        byte[] scoreRecord = recordStore.getRecord((i << 1) + 2);
                        System.out.println(bytesToInt(scoreRecord));
                        this.bestScores[i] = bytesToInt(scoreRecord);
                    }

                    try {
                        byte[] record = recordStore.getRecord(15);
                        ByteArrayInputStream input = new ByteArrayInputStream(record);
                        DataInputStream dataIn = new DataInputStream(input);
                        GameState.playerName = dataIn.readUTF();
                        soundOn = dataIn.readByte();
                        System.out.println("sound=" + soundOn);
                    } catch (Exception e) {
                        System.out.println("error in getRecor(15)" + e);
                    }

                    for (int i = 0; i < stageProgress.length; ++i) {
                        byte[] record = recordStore.getRecord(i + 16);
                        stageProgress[i] = bytesToInt(record);
                    }

					// Record 25 holds writeInt(extraStageCount) and then three writeUTF name/value
					// pairs.
					byte[] record = recordStore.getRecord(25);
					ByteArrayInputStream input = new ByteArrayInputStream(record);
					DataInputStream dataIn = new DataInputStream(input);
					this.extraStageCount = dataIn.readInt();

                    for (int i = 0; i < bonusNames.length; ++i) {
                        this.bonusNames[i] = dataIn.readUTF();
                        this.bonusValues[i] = dataIn.readUTF();
                    }

                    recordStore.closeRecordStore();
                }
            } catch (RecordStoreException e) {
                // A new store numbers added records from 1 in order, so adding them in this
                // sequence gives the layout described above: fourteen name/score records, then
                // record 15, nine progress records and record 25.
                recordStore = RecordStore.openRecordStore("rec", true);

                for (int i = 0; i < savedNames.length; ++i) {
                    byte[] b = savedNames[i].getBytes();
                    recordStore.addRecord(b, 0, b.length);
                    byte[] scoreBytes = intToBytes(bestScores[i]);
                    recordStore.addRecord(scoreBytes, 0, scoreBytes.length);
                }

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(buffer);
                try {
                    out.writeUTF(GameState.playerName);
                    out.writeByte(soundOn);
                } catch (IOException e1) {
                    System.out.println("error in writeBoolean" + e1);
                }

                byte[] b = buffer.toByteArray();
                recordStore.addRecord(b, 0, b.length);
                out.close();
                buffer.close();

                for (int i = 0; i < stageProgress.length; ++i) {
                    b = intToBytes(stageProgress[i]);
                    recordStore.addRecord(b, 0, b.length);
                }

                buffer = new ByteArrayOutputStream();
                out = new DataOutputStream(buffer);
                try {
                    out.writeInt(this.extraStageCount);

                    for (int i = 0; i < bonusNames.length; ++i) {
                        out.writeUTF(bonusNames[i]);
                        out.writeUTF(bonusValues[i]);
                    }

                    b = buffer.toByteArray();
                    recordStore.addRecord(b, 0, b.length);
                } catch (IOException e1) {
                    System.out.println("error in writeBoolean" + e1);
                }

                b = buffer.toByteArray();
                recordStore.addRecord(b, 0, b.length);

                out.close();

                buffer.close();

                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            new Alert("error", e + "rms open in loading", null, AlertType.CONFIRMATION);
        }

        // Ranks are recomputed because the scores may have been replaced by stored values.
        computeRanks();

        // Takes the score saved for the current player name as the running total; with no matching
        // entry the total is left as it was.
        for (int i = 0; i < 7; ++i) {
            if (savedNames[i].equals(GameState.playerName)) {
                GameState.totalScore = this.bestScores[i];
                break;
            }
        }

    }

    /**
     * Returns the player name stored in record 15, or "" if the store has not been opened in this
     * session or the record cannot be read.
     */
    public final String readSavedName() {
        String name = "";

        try {
            if (this.recordStore == null) {
                return "";
            }

            recordStore = RecordStore.openRecordStore("rec", false);
            byte[] record = recordStore.getRecord(15);

            try {
                ByteArrayInputStream input = new ByteArrayInputStream(record);
                DataInputStream dataIn = new DataInputStream(input);
                name = dataIn.readUTF();
            } catch (Exception ignored) {
            }

            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }

        return name;
    }

    /**
     * Switches to stage select, drops any current board and resets the row to 0 and difficulty to
     * 1. The backgrounds it needs load only if not already loaded.
     */
    public final void showStageSelect() {
        this.menuActive = false;
        this.screenState = 4;
        if (this.board != null) {
            this.board.release();
            this.board = null;
        }
		this.stageIndex = 0;
        GameState.difficulty = 1;

        try {
            if (this.menuBackground == null) {
                this.menuBackground = Image.createImage("/ui/bg.png");
            }

            if (this.frameBackground == null) {
                this.frameBackground = Image.createImage("/ui/bgl2.png");
            }
        } catch (IOException e) {
        }

    }

    /**
     * Big-endian encoding matching bytesToInt; for example 300 gives {0, 0, 1, 44}.
     */
    private static byte[] intToBytes(int value) {
        byte[] out = new byte[4];
        out[0] = (byte) (value >> 24);
        out[1] = (byte) (value >>> 16);
        out[2] = (byte) (value >>> 8);
        out[3] = (byte) value;
        return out;
    }

    /**
     * Leaves play for the main menu: releases the board, stops music, closes the pause menu and
     * frees the splash and intro images. It then loads menu images as needed and seeds twenty
     * stars.
     */
    private void showMainMenu() {
        if (this.board != null) {
            this.board.release();
            this.board = null;
        }

        stopMusic();
        this.pauseMenuOpen = false;
        this.menuCursor = 0;
        this.logoImage = null;
        if (this.introImages != null) {
            for (int i = 0; i < this.introImages.length; ++i) {
                introImages[i] = null;
            }
            this.introImages = null;
        }

        try {
            if (this.menuImage == null) {
                this.menuImage = Image.createImage("/ui/menu.png");
            }

            if (this.menuBackground == null) {
                this.menuBackground = Image.createImage("/ui/bg.png");
            }

            if (this.buttonImage == null) {
                this.buttonImage = Image.createImage("/ui/et.png");
            }

            if (this.frameBackground == null) {
                this.frameBackground = Image.createImage("/ui/bgl2.png");
            }

            // screenState switches to 1 only if every menu image loaded without an IOException.
            this.screenState = 1;
        } catch (IOException e) {
        }

        try {
            starImage = Image.createImage("/ui/star.png");
        } catch (IOException e) {
        }
        // Stars start in place (speed 0) and change frame every 10-19 ticks.
        starParticles = new int[20][6];

        for (int i = 0; i < 20; ++i) {
            this.starParticles[i][0] = Math.abs(this.random.nextInt()) % this.getWidth();
            this.starParticles[i][1] = Math.abs(this.random.nextInt()) % this.getHeight();
            this.starParticles[i][2] = 0;
            this.starParticles[i][3] = 0;
            this.starParticles[i][4] = 0;
            this.starParticles[i][5] = Math.abs(this.random.nextInt()) % 10 + 10;
        }

    }

    /**
     * Moves the selected piece one step in keyDirection. It runs on each key press and again on
     * every run tick in state 2, so movement continues while the key is held.
     */
    private void applyHeldKey() {
        if (this.screenState == 2 && board != null && board.pieces != null) {
            // pieces[p][2] and [3] are the piece's x and y: the smaller step of 3 applies for x
            // from 30 to 146 and y up to 114, and 4 applies elsewhere.
            if (board.pieces[selectedPiece][3] <= 114 && board.pieces[selectedPiece][2] >= 30
                    && board.pieces[selectedPiece][2] <= 146) {
                moveStep = 3;
            } else {
                moveStep = 4;
            }
        }

        // Directions 1 and 2 (Up, Down) move up and down by the step, 3 and 4 (Left, Right) left and
        // right; 0 does nothing.
        switch (keyDirection) {
            case 1:
                board.moveVertical(selectedPiece, -moveStep);
                return;
            case 2:
                board.moveVertical(selectedPiece, moveStep);
                return;
            case 3:
                board.moveHorizontal(selectedPiece, -moveStep);
                return;
            case 4:
                board.moveHorizontal(selectedPiece, moveStep);
                return;
            default:
        }
    }

    /**
     * The key code is made positive first, so the negative and positive forms of a code compare
     * equal. Most of the Canvas KEY_NUM codes are paired below with a smaller code that triggers
     * the same action.
     */
    protected final void keyPressed(int keyCode) {
        int code = Math.abs(keyCode);
        // While a message box is up the key only closes it; alert 104 also stops music and returns
        // to stage select.
        if (alertCode != 0) {
            if (alertCode == 104) {
                stopMusic();
                showStageSelect();
            }

            alertCode = 0;
        } else if (menuActionPending) {
        } else {
            // This branch takes every key except the confirm action. Code 6 on any screen, 5 or
            // KEY_NUM5 outside the game, and 5 or KEY_NUM5 in the game while the pause menu is open
            // all go to the else branch at the bottom. In the game with the menu closed, 5 and
            // KEY_NUM5 stay here to pick up or drop a piece.
            if (code != 6 && (code != 5 && code != KEY_NUM5 || this.screenState == 2)
                    && (code != 5 && code != KEY_NUM5 || this.screenState != 2 || !pauseMenuOpen)) {
                // Code 7 acts as back/flip: on menu pages it returns to the list, in play it
                // rotates a held piece, advances past the score panel or closes the pause menu,
                // and on stage select it leaves.
                if (code == 7) {
                    switch (this.screenState) {
                        case 1:
                            // Sub-pages return to the item that opened them: 7 to 2, 8 to 3, 9 to
                            // 4 and 6 to 1; page 10 returns to 6.
                            if (menuSelection == 10) {
                                menuSelection = 6;
                            } else if (menuSelection >= 6) {
                                menuSelection -= 5;
                            }
                            break;
                        case 2:
                            // Rotation steps the orientation in pieces[p][1] through 0-7, or 0-1
                            // for piece 6, and refreshPiece applies it.
                            if (pickMode && !pauseMenuOpen) {
                                ++board.pieces[selectedPiece][1];
                                if (selectedPiece == 6) {
                                    if (board.pieces[selectedPiece][1] > 1) {
                                        board.pieces[selectedPiece][1] = 0;
                                    }
                                } else if (board.pieces[selectedPiece][1] > 7) {
                                    board.pieces[selectedPiece][1] = 0;
                                }

                                board.refreshPiece(selectedPiece);
                            }

                            // On the stage-clear screen, back moves to the next stage, banks the
                            // stage score and saves. After the twentieth stage (GameState.stage 19)
                            // it resets to 0 and play returns to stage select.
                            if (stageClearShown) {
                                ++GameState.stage;
                                if (GameState.stage > 19) {
                                    stageClearShown = false;
                                    GameState.totalScore += scoreEarned;
                                    GameState.hintCount = 0;
                                    scoreEarned = 0;
                                    saveStageResult();
                                    GameState.stage = 0;
                                    stopMusic();
                                    showStageSelect();
                                } else {
                                    if (stageIndex < 6) {
                                        board.loadStage();
                                    }

                                    stageClearShown = false;
                                    GameState.totalScore += scoreEarned;
                                    GameState.hintCount = 0;
                                    scoreEarned = 0;
                                    saveStageResult();
                                }
                            } else if (pauseMenuOpen) {
                                menuCursor = 0;
                                menuActionPending = true;
                            }
                            break;
                        // Leaving stage select asks for a name first when none is set (state 8
                        // with a NameEntryForm), otherwise it returns to the main menu.
                        case 4:
                            if (GameState.playerName.equals("")) {
                                this.screenState = 8;
                                this.nameScreen = new NameEntryForm(this.midlet, this);
                                Display.getDisplay(this.midlet).setCurrent(this.nameScreen);
                            } else {
                                this.showMainMenu();
                            }
                            break;
                        case 9:
                            if (stageIndex >= 5) {
                                this.showStageSelect();
                            } else {
                                this.showMainMenu();
                                this.menuSelection = 6;
                            }
                            break;
                        case 10:
                            this.showStageSelect();
                    }
                } else if (code == KEY_NUM0) {
                    soundOn = (byte) (1 - soundOn);
                    if (soundOn == 0) {
                        stopMusic();
                    } else {
                        playMusic();
                    }
                } else if (code == KEY_STAR && !GameState.hintShown) {
                    GameState.hintShown = true;
                    GameState.hintCount++;
                }

                // This chain is separate from the one above, so every key reaches it; 7, KEY_NUM0
                // and KEY_STAR match none of its tests. Up and 2 move up on lists, pages and the
                // pause menu, move a held piece, or select the previous piece.
                if (code == 1 || code == KEY_NUM2) {
                    switch (this.screenState) {
                        case 1:
                            if (menuSelection < 6) {
                                --menuSelection;
                                if (menuSelection < 0) {
                                    menuSelection = 5;
                                }
                            } else if (menuSelection == 8) {
                                --this.helpPage;
                                if (this.helpPage < 0) {
                                    this.helpPage = 1;
                                }
                            } else if (menuSelection == 7) {
                                --optionCursor;
                                if (optionCursor < 0) {
                                    optionCursor = 2;
                                }
                            } else if (menuSelection == 9) {
                                scrollText(1);
                            }
                            break;
                        case 2:
                            if (pauseMenuOpen) {
                                --this.menuCursor;
                                if (this.menuCursor < 0) {
                                    this.menuCursor = this.buttonLabels.length - 1;
                                }
                            } else if (pickMode) {
                                keyDirection = 1;
                                this.applyHeldKey();
                            } else if (!pauseMenuOpen) {
                                this.selectPrevPiece();
                            }
                            break;
                        case 4:
                            --stageIndex;
                            if (stageIndex < 0) {
                                // Stage select wraps around the five categories plus
                                // extraStageCount extra entries. Difficulty follows the index,
                                // except on index 5, which cannot be started, where the previous
                                // difficulty stays.
                                stageIndex = stageCategoryNames.length - 1 + extraStageCount;
                            }

                            if (stageIndex != 5) {
                                GameState.difficulty = stageIndex + 1;
                            }
                    }
                } else if (code != 2 && code != KEY_NUM8) {
                    if (code == 3 || code == KEY_NUM4) {
                        if (this.screenState == 1) {
                            if (menuSelection == 8) {
                                --this.helpPage;
                                if (this.helpPage < 0) {
                                    this.helpPage = 1;
                                }
                            } else if (menuSelection == 7) {
                                if (optionCursor == 2 && optionValue > 10) {
                                    optionValue -= 10;
                                }
                            } else if (menuSelection == 9) {
                                scrollText(1);
                            }
                        } else if (this.screenState == 2 && !pauseMenuOpen) {
                            this.selectPrevPiece();
                        }
                    } else if (code == 4 || code == KEY_NUM6) {
                        if (this.screenState == 1) {
                            if (menuSelection == 8) {
                                ++this.helpPage;
                                if (this.helpPage > 1) {
                                    this.helpPage = 0;
                                }
                            } else if (menuSelection == 7) {
                                if (optionCursor == 2 && optionValue < 90) {
                                    optionValue += 10;
                                }
                            } else if (menuSelection == 9) {
                                scrollText(0);
                            }
                        } else if (this.screenState == 2 && !pauseMenuOpen) {
                            selectNextPiece();
                        }
                    } else if (code == 5 || code == KEY_NUM5) {
                        if (!pickMode) {
                            pickMode = true;
                        } else {
                            board.lockPiece(selectedPiece);
                            pickMode = false;
                            if (board.isSolved()) {
                                stageClearShown = true;
                            }
                        }
                    }
                } else {
                    // Down and 8 mirror the up branch with the opposite direction.
                    switch (this.screenState) {
                        case 1:
                            if (menuSelection < 6) {
                                ++menuSelection;
                                if (menuSelection > 5) {
                                    menuSelection = 0;
                                }
                            } else if (menuSelection == 8) {
                                ++this.helpPage;
                                if (this.helpPage > 1) {
                                    this.helpPage = 0;
                                }
                            } else if (menuSelection == 7) {
                                ++optionCursor;
                                if (optionCursor > 2) {
                                    optionCursor = 0;
                                }
                            } else if (menuSelection == 9) {
                                scrollText(0);
                            }
                            break;
                        case 2:
                            if (pauseMenuOpen) {
                                ++menuCursor;
                                if (menuCursor > buttonLabels.length - 1) {
                                    menuCursor = 0;
                                }
                            } else if (pickMode) {
                                keyDirection = 2;
                                applyHeldKey();
                            } else if (!pauseMenuOpen) {
                                selectNextPiece();
                            }
                            break;
                        case 4:
                            ++stageIndex;

                            if (stageIndex > stageCategoryNames.length - 1 + extraStageCount) {
                                stageIndex = 0;
                            }

                            if (stageIndex != 5) {
                                GameState.difficulty = stageIndex + 1;
                            }
                            break;
                    }
                }
            } else {
                // Confirm: code 6 on any screen, or 5/KEY_NUM5 outside play or with the pause menu
                // open.
                switch (this.screenState) {
                    case 1:
                        if (menuSelection == 0) {
                            if (GameState.playerName.equals("")) {
                                this.nameScreen = new NameEntryForm(this.midlet, this);
                                Display.getDisplay(this.midlet).setCurrent(this.nameScreen);
                            } else {
                                this.showStageSelect();
                            }
                        } else if (menuSelection == 5) {
                            // Quit saves the name and sound flag to record 15, then destroys the
                            // midlet, passes IxdenixMIDlet.current to WRAPPER.launch and clears
                            // that static reference.
                            try {
                                this.recordStore = RecordStore.openRecordStore("rec", false);
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                DataOutputStream out = new DataOutputStream(buffer);
                                try {
                                    out.writeUTF(GameState.playerName);
                                    out.writeByte(soundOn);
                                    System.out.print(soundOn);
                                } catch (IOException e) {
                                    System.out.print("aa" + soundOn + e);
                                }
                                byte[] b = buffer.toByteArray();
                                this.recordStore.setRecord(15, b, 0, b.length);
                                this.recordStore.closeRecordStore();
                            } catch (RecordStoreException e) {
                            }

                            IxdenixMIDlet.current.destroyApp(true);
                            WRAPPER.launch(IxdenixMIDlet.current);
                            IxdenixMIDlet.current = null;
                        } else if (menuSelection == 7) {
                            // Option rows: 0 swaps the piece type, 1 flips the sound flag without
                            // starting or stopping music, and 2 deletes a set name together with
                            // all stage progress.
                            if (optionCursor == 0) {
                                if (GameState.pieceType != 0) {
                                    GameState.pieceType = 0;
                                } else {
                                    GameState.pieceType = 1;
                                }
                            } else if (optionCursor == 1) {
                                soundOn = (byte) (1 - soundOn);
                            } else if (optionCursor == 2 && !GameState.playerName.equals("")) {
                                GameState.playerName = "";
                                this.saveSettings();
                                this.resetProgress();
                            }
                        } else {
                            // On the Top page confirm does nothing; on items 1-4 it opens page
                            // item + 5, starting Help at page 0 and About at the top of the text.
                            if (menuSelection == 6)
                                return;

                            if (menuSelection == 1) {
                                menuSelection = 6;
                            } else if (menuSelection == 2) {
                                menuSelection = 7;
                            } else if (menuSelection == 3) {
                                menuSelection = 8;
                                this.helpPage = 0;
                            } else if (menuSelection == 4) {
                                menuSelection = 9;
                                textOffset = 0;
                            }
                        }
                        break;
                    // In play confirm opens the pause menu at its first row, or triggers the
                    // highlighted action if the menu is already open; it does nothing while a hint
                    // is shown.
                    case 2:
                        if (pauseMenuOpen) {
                            menuActionPending = true;
                        } else if (!GameState.hintShown) {
                            pauseMenuOpen = true;
                            menuCursor = 0;
                        }
                        break;
                    // Starting a stage builds a new Board, drops the menu background and enters
                    // loading state 5, where run waits for the board. Row 5 cannot be started.
                    case 4:
                        if (stageIndex != 5) {
                            board = new Board(this, this.midlet);
                            tipIndex = Math.abs(this.random.nextInt()) % this.gameTips.length;
                            this.menuBackground = null;

                            try {
                                this.stageBackground = Image.createImage("/ui/bg"
                                        + (2 - GameState.pieceType) + ".png");
                            } catch (IOException e) {
                            }

                            this.screenState = 5;
                        }
                        break;
                    case 10:
                        return;
                }
            }
        }
    }

    /**
     * Any key release stops held movement, whichever key it was.
     */
    protected final void keyReleased(int code) {
        keyDirection = 0;
    }

    /**
     * Opens the pause menu one button at a time: button index moves down by 12 + 12 * index per
     * frame until it reaches menuBaseY + (index + 1) * 24, and only then does the next button
     * move. Each button takes two frames; button 1, for example, moves 24 px twice to reach base +
     * 48.
     */
    private void slideMenuDown(int index) {
        int step = 12 + index * 12;
        if (menuItemY[index] < menuBaseY + (index + 1) * 24) {
            menuItemY[index] += step;
        } else if (index < buttonLabels.length - 1) {
            ++index;
            slideMenuDown(index);
        } else {
            menuItemY[index] = menuBaseY + (index + 1) * 24;
        }

    }

    /**
     * Reverse of slideMenuDown, starting from the given button: button 5 moves up 72 px twice from
     * base + 144, then button 4 starts, down to button 0. drawButtonMenu stops calling it once
     * button 0 is back at menuY.
     */
    private void slideMenuUp(int index) {
        int step = 12 + index * 12;
        if (menuItemY[index] > menuBaseY) {
            menuItemY[index] -= step;
        } else if (index >= 0) {
            --index;
            slideMenuUp(index);
        } else {
            menuItemY[index] = menuBaseY;
        }

    }

    /**
     * Restarts music only if a resume was requested while the play screen is showing with sound
     * on; the request is cleared either way.
     */
    public final void resumeMusic() {
        if (musicResumePending) {
            if (screenState == 2 && soundOn == 1) {
                playMusic();
            }

            musicResumePending = false;
        }

    }

    /**
     * Draws the screen for screenState and then any message box for alertCode. Paint also advances
     * animations and the play timer, so their speed follows the repaint rate set by run.
     */
    protected final void paint(Graphics graphics) {
        graphics.setFont(GameState.smallFont);
        switch (this.screenState) {
            // Splash: white background with the current logo centred; run swaps the logo image
            // between repaints.
            case 0:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                if (this.logoImage != null) {
                    graphics.drawImage(this.logoImage,
                            this.getWidth() / 2 - this.logoImage.getWidth() / 2,
                            this.getHeight() / 2 - this.logoImage.getHeight() / 2, 0);
                }
                break;
            // Main menu: with menuSelection 0-5 it draws the menu picture, stars and the
            // highlighted item's label on a button near the bottom; other values draw the Option,
            // Help, About or Top page.
            case 1:
                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                graphics.setFont(GameState.smallFont);
                if (menuSelection < 6) {
                    graphics.drawImage(menuImage, 0, 0, 0);

                    // Stars work like bubbles but do not rise. When a star passes its last frame
                    // it jumps to a random spot with a shorter interval of 5-9 ticks.
                    drawStars:
                    {
                        try {
                            if (this.starImage == null) {
                                this.starImage = Image.createImage("/ui/star.png");
                            }

                            if (this.starImage == null || this.starParticles == null) {
                                break drawStars;
                            }

                            for (int i = 0; i < 20; ++i) {
                                graphics.setClip(this.starParticles[i][0],
                                        this.starParticles[i][1],
                                        this.starFrameX[this.starParticles[i][2] + 1] - this.starFrameX[this.starParticles[i][2]],
                                        18);
                                graphics.drawImage(this.starImage,
                                        this.starParticles[i][0] - this.starFrameX[this.starParticles[i][2]],
                                        this.starParticles[i][1], 0);
                                this.starParticles[i][1] -= this.starParticles[i][4];
                                ++this.starParticles[i][3];
                                if (this.starParticles[i][3] % this.starParticles[i][5] == 0) {
                                    ++this.starParticles[i][2];
                                    if (this.starParticles[i][2] > this.starFrameX.length - 2) {
                                        this.starParticles[i][2] = 0;
                                        if (this.starParticles[i][2] == 0) {
                                            this.starParticles[i][0] = Math.abs(this.random.nextInt()) % 176;
                                            this.starParticles[i][1] = Math.abs(this.random.nextInt()) % 208;
                                            this.starParticles[i][2] = 0;
                                            this.starParticles[i][3] = 0;
                                            this.starParticles[i][4] = 0;
                                            this.starParticles[i][5] = Math.abs(this.random.nextInt()) % 5 + 5;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Alert alert = new Alert("error ", "paopo =" + e, null, null);
                            Display.getDisplay(this.midlet).setCurrent(alert);
                        }

                        graphics.setClip(0, 0, 176, 208);
                    }

                    // The button behind the item label uses the buttonImage frame 75 px to the
                    // right, the same frame as unselected pause-menu buttons.
                    graphics.setClip(this.getWidth() / 2 - 35, this.getHeight() - 60, 75, 26);
                    graphics.drawImage(this.buttonImage, this.getWidth() / 2 - 35 - 75,
                            this.getHeight() - 60 - (this.buttonImage.getHeight() - 26), 0);
                    drawOutlinedText(graphics, mainMenuItems[menuSelection], this.getWidth() / 2
                            - GameState.smallFont.stringWidth(mainMenuItems[menuSelection]) / 2,
                            this.getHeight() - 54);
                } else if (menuSelection != 6 && menuSelection != 10) {
                    // Option page: three rows 30 px apart, with the cursor icon placed on row
                    // optionCursor.
                    if (menuSelection == 7) {
                        graphics.drawImage(this.menuBackground, originX, originY, 0);
                        String typeName = "Blue";
                        if (GameState.pieceType == 1) {
                            typeName = "Gold";
                        }
                        int rowX = originX + 28;
                        int rowY = originY + 60;
                        graphics.setClip(rowX, optionCursor * 30 + rowY, 12, 12);
                        graphics.drawImage(this.buttonImage, rowX - 84, optionCursor * 30 + rowY - 48, 0);
                        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                        int textX = originX + 45;
                        drawOutlinedText(graphics, "TYPE: " + typeName, textX, rowY);
                        String soundName = "ON";
                        if (soundOn == 0) {
                            soundName = "OFF";
                        }
                        drawOutlinedText(graphics, "Sound: " + soundName, textX, rowY + 30);
                        drawOutlinedText(graphics, "Delete Name: " + GameState.playerName, textX, rowY + 60);
                        if (optionCursor == 2) {
                            graphics.setColor(16711680);
                        }
                    } else if (menuSelection == 8) {
                        // Help page: one of the two key lists, chosen by helpPage.
                        graphics.drawImage(this.menuBackground, originX, originY, 0);
                        int textX = originX + 26;
                        int textY = originY + 52;
                        if (helpPage == 0) {
                            for (int i = 0; i < controlsPageOne.length; ++i) {
                                graphics.drawString(controlsPageOne[i], textX, textY + i * 22, 0);
                            }
                        } else if (helpPage == 1) {
                            for (int i = 0; i < controlsPageTwo.length; ++i) {
                                graphics.drawString(controlsPageTwo[i], textX, textY + i * 22, 0);
                            }
                        }
                    } else if (menuSelection == 9) {
                        graphics.drawImage(menuBackground, originX, originY, 0);
                        int textX = originX + 28;
                        int textY = originY + 50;
                        graphics.setColor(0);
                        drawWrappedText(graphics, this.aboutText, textX, textY, 120, 130, GameState.smallFont);
                    }
                } else {
                    // Top page: seven row boxes 19 px high, with each positive score placed by its
                    // rank, from the highest at the top to rank 0 in the last row.
                    graphics.drawImage(this.menuBackground, originX, originY, 0);
                    if (menuSelection != 10) {
                        for (int row = 0; row < 7; ++row) {
                            graphics.drawRect(originX + 20, originY + 46 + row * 19, 136, 19);
                            // For example with the default scores 100 has rank 6 and is drawn at
                            // originY + 51 in the first row, while 5 has rank 0 and is drawn at
                            // originY + 165 in the last row.
                            if (bestScores[row] > 0) {
                                drawOutlinedText(graphics, savedNames[row], originX + 30,
                                        originY + 208 - this.rankings[row] * 19 - 43);
                                drawOutlinedText(graphics, String.valueOf(bestScores[row]),
                                        originX + 100, originY + 208 - this.rankings[row] * 19 - 43);
                            }
                        }
                    }
                }

                if (menuSelection >= 6) {
                    this.drawTopBanner(graphics);
                }

                int returnX = originX + 176 - GameState.smallFont.stringWidth("Return") - 10;
                int returnY = originY + 208 - 20;
                if (menuSelection == 6) {
                    drawOutlinedText(graphics, "TOP", originX + 88 - GameState.smallFont.stringWidth("TOP") / 2, originY + 18);
                    drawOutlinedText(graphics, "Return", returnX, returnY);
                } else if (menuSelection != 10 && menuSelection > 6) {
                    // Pages 7-9 are titled with main-menu items 2-4.
                    drawOutlinedText(graphics, mainMenuItems[menuSelection - 6 + 1], originX + 88 - GameState.smallFont.stringWidth(mainMenuItems[menuSelection - 6 + 1]) / 2, originY + 20);
                }

                if (menuSelection != 7) {
                    if (menuSelection == 8) {
                        drawOutlinedText(graphics, this.helpPage + 1 + "/2",
                                originX + 88 - GameState.smallFont.stringWidth("1/2") / 2, originY + 183);
                    }
                }
                break;
            // Play screen: frame, stage background, bubbles, stage number, board, selection
            // outline or cursor, time bar, score, time, hint countdown, pause menu and score
            // panel, in that order.
            case 2:
                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                graphics.drawImage(this.frameBackground, 0, 0, 0);

                graphics.drawImage(stageBackground, originX, originY, 0);
                drawBubbles(graphics);
                graphics.setClip(0, 0, this.getWidth(), this.getHeight());

                graphics.setFont(GameState.smallFont);
                // A stage below the saved progress for this difficulty is already completed; its
                // number is drawn in plain red instead of white with an outline.
                if (GameState.stage < stageProgress[GameState.difficulty - 1]) {
                    graphics.setColor(16711680);
                    graphics.drawString("NO." + (GameState.stage + 1) + "/20",
                            originX + 176 - 72, originY + 10, 0);
                } else {
                    drawOutlinedText(graphics, "NO." + (GameState.stage + 1) + "/20",
                            originX + 176 - 72, originY + 10);
                }

                if (!stageClearShown) {
                    try {
                        board.draw(graphics);
                    } catch (Exception e) {
                        Alert alert = new Alert("error ", "绘制地图=" + GameState.difficulty + "s=" + GameState.stage + e.toString(), null, null);
                        Display.getDisplay(this.midlet).setCurrent(alert);
                    }

                    // A held piece's outline blinks between green and red; no outline is drawn
                    // while the hint is shown.
                    if (pickMode) {
                        if (blinkOn) {
                            graphics.setColor(65280);
                        } else {
                            graphics.setColor(16711680);
                        }

                        if (!GameState.hintShown) {
                            drawPieceOutline(graphics);
                        }
                    } else if (!pauseMenuOpen && !GameState.hintShown) {
                        graphics.setColor(0);
                        this.drawPieceOutline(graphics);
                        // Maps the selected piece to its pieceOffsets row: pieces 0 and 1 share
                        // row 0, pieces 2 and 3 row 1, and 4, 5, 6 use rows 2, 3, 4.
                        int offsetIndex = this.selectedPiece;
                        if (this.selectedPiece != 0 && this.selectedPiece != 1) {
                            if (this.selectedPiece != 2 && this.selectedPiece != 3) {
                                if (this.selectedPiece == 4) {
                                    offsetIndex = 2;
                                } else if (this.selectedPiece == 5) {
                                    offsetIndex = 3;
                                } else if (this.selectedPiece == 6) {
                                    offsetIndex = 4;
                                }
                            } else {
                                offsetIndex = 1;
                            }
                        } else {
                            offsetIndex = 0;
                        }
                        int cursorX = originX + this.board.pieces[this.selectedPiece][2] + this.pieceOffsets[offsetIndex][this.board.pieces[this.selectedPiece][1]][0];
                        int cursorY = originY + this.board.pieces[this.selectedPiece][3] + pieceOffsets[offsetIndex][this.board.pieces[this.selectedPiece][1]][1];
                        graphics.setClip(cursorX, cursorY, 12, 12);
                        graphics.drawImage(this.buttonImage, cursorX - 96, cursorY - 48, 0);
                        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                    }
                }
                graphics.setColor(255);
                originY = 44;

                drawPillLabel("", graphics, originX, originY + 208 - 28, 10);

                int barY = originY + 208 - 15;
                int barX = originX + 8;
                // The time bar shrinks with the time left: with a limit of 120 and 30 s used it is
                // 160 * 90 / 120 = 120 px wide.
                graphics.setClip(barX, barY, 160 * (timeLimit - GameState.elapsedSeconds) / timeLimit, 6);
                graphics.drawImage(buttonImage, barX, barY - 61, 0);
                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                drawOutlinedText(graphics, "Score: " + GameState.totalScore, originX + 10, originY + 208 - 28);
                // Builds mm:ss one digit at a time; 125 s gives minutes 0 and 2 and seconds 0 and
                // 5, shown as "Time: 02:05".
                drawOutlinedText(graphics, "Time: " + GameState.elapsedSeconds / 60 % 60 / 10
                                + GameState.elapsedSeconds / 60 % 10 + ':' + GameState.elapsedSeconds % 60 / 10
                                + GameState.elapsedSeconds % 10, originX + 100, originY + 208 - 28);
				
                originY = 44;

                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                // While a hint is shown, whole seconds are counted from lastSecondMillis, and
                // after the third second the hint ends. Each second shifts the countdown image to
                // another 9 px frame.
                if (GameState.hintShown) {
                    if (lastSecondMillis == 0L) {
                        lastSecondMillis = System.currentTimeMillis();
                    }

                    if (System.currentTimeMillis() - lastSecondMillis >= 1000L) {
                        ++hintSeconds;
                        lastSecondMillis = 0L;
                    }

                    if (this.hintSeconds > 2) {
                        lastSecondMillis = 0L;
                        hintSeconds = 0;
                        GameState.hintShown = false;
                    }

                    int countdownFrame = originX + 2 - this.hintSeconds;
                    int countdownY = 104;
                    int countdownX = 88;
                    graphics.setClip(countdownX, countdownY, this.countdownRect[2], this.countdownRect[3]);
                    graphics.drawImage(this.buttonImage, countdownX - this.countdownRect[0] - this.countdownRect[2] * countdownFrame, countdownY - this.countdownRect[1], 0);
                    graphics.setClip(0, 0, 176, 208);
                }

                if (pauseMenuOpen) {
                    this.drawButtonMenu(graphics);
                }

                // The stage score is base 50 + stage, plus the time limit minus the seconds used
                // (not below 0), minus 20 per hint, with the total floored at 0. For stage 5
                // (GameState.stage 4), a 120 s limit, 45 s used and one hint: 54 + 75 - 20 = 109.
                if (this.stageClearShown && !this.pauseMenuOpen) {
                    int x = this.originX + 10;
                    int y = this.originY + 30;
                    int baseScore = 50 + GameState.stage;
                    int timeScore = this.timeLimit - GameState.elapsedSeconds;
                    int punish = -GameState.hintCount * 20;
                    if (timeScore < 0) {
                        timeScore = 0;
                    }

                    drawOutlinedText(graphics, "Stage" + (GameState.stage + 1) + "Complete", x + 20, y);
                    if (GameState.stage == 19) {
                        drawOutlinedText(graphics, "All stage are cleared", x + 5, y + 95);
                        drawOutlinedText(graphics, "Press the right Softkey", x + 15, y + 115);
                    } else {
                        drawOutlinedText(graphics, "Press the right Softkey", x + 5, y + 110);
                    }

                    if (GameState.stage >= this.stageProgress[GameState.difficulty - 1]) {
                        drawOutlinedText(graphics, "Base score " + baseScore, x, y + 20);
                        drawOutlinedText(graphics, "TimeScore " + this.timeLimit + "-" + GameState.elapsedSeconds + "S=" + timeScore, x, y + 40);
                        drawOutlinedText(graphics, "Punish " + GameState.hintCount + "X20=" + punish, x, y + 60);
                        drawOutlinedText(graphics, "Score in all=" + baseScore + "+" + timeScore + "-" + Math.abs(punish) + "= " + (baseScore + timeScore + punish), x, y + 80);
                        if (this.scoreEarned == 0) {
                            int total = baseScore + timeScore + punish;
                            if (total < 0) {
                                total = 0;
                            }

                            this.scoreEarned += total;
                        }
                    } else {
                        drawOutlinedText(graphics, "The completed Stages!", x, y + 40);
                    }
                } else if (!this.pauseMenuOpen && !this.timerStopped && System.currentTimeMillis() - GameState.startTime > 1000L) {
                    ++GameState.elapsedSeconds;
                    GameState.startTime = System.currentTimeMillis();
                }

                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                break;
            // Stage select: highlights row stageIndex % 5 and lists the categories with their next
            // stage number capped at 20. Names appear only while the row is on the first page.
            case 4:
                graphics.drawImage(this.menuBackground, originX, originY, 0);
                graphics.setColor(16777215);
                graphics.fillRect(originX + 20, originY + 47 + (stageIndex % stageCategoryNames.length) * 22, 136, 22);
                graphics.setColor(0);

                for (int i = 0; i < stageCategoryNames.length; ++i) {
                    graphics.drawRect(originX + 20, originY + 47 + i * 22, 136, 22);
                    if (this.stageIndex < stageCategoryNames.length) {
                        int shown = this.stageProgress[i] + 1;
                        if (shown > 20) {
                            shown = 20;
                        }

                        if (i < stageCategoryNames.length) {
                            graphics.drawString(this.stageCategoryNames[i] + shown + "/20", originX + 30, originY + 52 + i * 22, 0);
                        }
                    }
                }
                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                this.drawTopBanner(graphics);
                String title = "Select Stage";
                drawOutlinedText(graphics, title, originX + 88 - GameState.smallFont.stringWidth(title) / 2, originY + 18);

                // The page number is stageIndex / 5 + 1, shown only when record 25 supplied a
                // first bonus name.
                if (!bonusNames[0].equals("")) {
					graphics.setFont(GameState.smallFont);
					drawOutlinedText(graphics, "" + ((stageIndex / stageCategoryNames.length) + 1) + "/2", originX + 88 - 22, originY + 183);
				}
                break;
            // Loading screens share this layout: background, a random tip, a "Loading" label
            // except in state 9, a progress bar and bubbles.
            case 5:
            case 7:
            case 9:
                graphics.setClip(0, 0, this.getWidth(), 320);
                if (stageBackground == null) {
                    try {
                        stageBackground = Image.createImage("/ui/bg" + (2 - GameState.pieceType) + ".png");
                    } catch (IOException e) {
                    }
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.getWidth(), 320);
                graphics.drawImage(stageBackground, this.getWidth() / 2 - stageBackground.getWidth() / 2,
                        this.getHeight() / 2 - stageBackground.getHeight() / 2, 0);

                this.drawOutlinedText(graphics, "Game Tip", this.getWidth() / 2 - GameState.smallFont.stringWidth("Game Tip") / 2, 20);
                this.drawOutlinedText(graphics, this.gameTips[tipIndex], this.getWidth() / 2 - GameState.smallFont.stringWidth(this.gameTips[tipIndex]) / 2, 40);

                if (this.screenState != 9) {
                    String loadingText = "Loading……";
                    drawOutlinedText(graphics, loadingText, this.getWidth() / 2
                                    - GameState.smallFont.stringWidth(loadingText),
                            this.getHeight() / 2 - 20);
                }

                barX = this.getWidth() / 2 - this.progressRects[0][2] / 2;
                barY = this.getHeight() / 2;
                graphics.setClip(barX, barY, this.progressRects[0][2], this.progressRects[0][3]);
                graphics.drawImage(this.buttonImage, barX - this.progressRects[0][0], barY - this.progressRects[0][1], 0);
                // Fill width scales loadProgress against 68: a value of 34 gives 143 * 34 / 68 =
                // 71 px.
                this.progressWidth = this.progressRects[1][2] * this.loadProgress / 68;
                graphics.setClip(barX + 7, barY + 2, this.progressWidth, this.progressRects[1][3]);
                graphics.drawImage(this.buttonImage, barX + 7 - this.progressRects[1][0], barY + 2 - this.progressRects[1][1], 0);
                graphics.setClip(0, 0, 176, 208);
                drawBubbles(graphics);
                break;
            // Intro: every eleventh frame one more intro image appears; after the seventh image
            // the next step opens the main menu and pauses a second.
            case 6:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                graphics.drawImage(this.menuBackground,
                        this.getWidth() / 2 - this.menuBackground.getWidth() / 2,
                        this.getHeight() / 2 - this.menuBackground.getHeight() / 2, 0);
                graphics.drawImage(logoImage, 30, 0, 0);
                ++introTick;
                if (introTick > 10) {
                    introTick = 0;
                    ++introIndex;
                    if (introIndex > introImages.length) {
                        this.showMainMenu();

                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                        }

                        return;
                    }
                }

                for (int i = 0; i < introIndex; ++i) {
                    graphics.drawImage(this.introImages[i], this.introCoords[i][2] + 30 + 2, this.introCoords[i][3] + 100 + 3, 0);
                }
                break;
            case 10:
                graphics.drawImage(menuBackground, 0, 0, 0);
        }

        // Message boxes are drawn last, so they cover any screen; keyPressed clears alertCode on
        // the next key.
        switch (this.alertCode) {
            case 100:
                this.drawMessageBox("Has been the last Stage", graphics, this.originX + 25, this.originY + 80, 10, 1);
                break;
            case 101:
                this.drawMessageBox("Has been the first stage", graphics, this.originX + 25, this.originY + 80, 10, 1);
                break;
            case 102:
                this.drawMessageBox("The next stage is closed", graphics, this.originX + 25, this.originY + 80, 10, 1);
                break;
            case 103:
                this.drawMessageBox("无法连接网络", graphics, 25, 80, 7, 1);
                break;
            case 104:
                this.drawMessageBox("地图载入错误", graphics, 25, 80, 7, 1);
                break;
            case 105:
                this.drawMessageBox("PAUSE…", graphics, this.originX + 25, this.originY + 80, 7, 1);
        }
    }

    /**
     * Does nothing when sound is off; each call stops the running player and creates a new one.
     */
    private void playMusic() {
        if (0 == soundOn) {
            return;
        }

        try {
            stopMusic();
            try {
                // A loop count of -1 repeats the tune without end; prefetch runs before start.
                this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/ui/1.mid"), "audio/midi");
                this.music.setLoopCount(-1);
            } catch (IOException e) {
                System.out.println(e + "建立声音错误");
            } catch (MediaException e) {
                System.out.println(e + "建立声音错误");
            }

            if (music != null) {
                music.prefetch();
                music.start();

            }
        } catch (Exception e) {
            System.out.println("error in playMusic" + e);
        }

    }

    /**
     * Resets the piece selection to the first entry of selectOrder, which is piece 5.
     */
    public final void resetSelection() {
        selectIndex = 0;
        selectedPiece = 5;
    }

    /**
     * Animation loop. Each pass does the timed work for the current state and then repaints; it
     * sleeps 30 ms in every state except 5. An InterruptedException ends only the inner loop, and
     * the outer loop restarts it.
     */
    public final void run() {
        while (true) {
            try {
                while (true) {
                    // Splash sequence: shows the first logo for a second and the second logo for
                    // two, then loads the menu background, title logo and intro images and opens
                    // the main menu.
                    if (this.screenState == 0) {
                        this.repaint();
                        Thread.sleep(1000L);

                        try {
                            this.logoImage = null;
                            this.logoImage = Image.createImage("/ui/splogo2.png");
                        } catch (IOException e) {
                        }

                        this.repaint();
                        Thread.sleep(2000L);

                        try {
                            this.logoImage = null;
                            if (this.menuBackground == null) {
                                this.menuBackground = Image.createImage("/ui/bg.png");
                            }

                            this.logoImage = Image.createImage("/ui/logo.png");
                            introImages = new Image[7];

                            for (int i = 0; i < introImages.length; ++i) {
                                // Intro image names come from the first two columns of introCoords
                                // plus one, so {1, 7, ...} loads "/images2/28.png".
                                introImages[i] = Image.createImage("/images2/"
                                        + (introCoords[i][0] + 1) + (introCoords[i][1] + 1) + ".png");
                            }
                        } catch (IOException e) {
                            System.out.println(e + "error in create imgLogoTitle");
                        }

                        showMainMenu();
                    } else if (screenState == 2) {
                        applyHeldKey();
                        if (pickMode) {
                            ++blinkTick;
                            if (blinkTick > 10) {
                                blinkOn = !blinkOn;
                                blinkTick = 0;
                            }
                        }
                    } else if (screenState == 5) {
                        if (!board.isAnimating()) {
                            menuImage = null;
                            logoImage = null;
                            starImage = null;
                            starParticles = null;
							// A stage starts at the first unfinished stage of its category, capped
							// at index 19; for example progress 5 starts at "NO.6".
							GameState.stage = stageProgress[stageIndex];
							if (GameState.stage > 19) {
								GameState.stage = 19;
							}

							if (stageIndex < 6) {
								board.loadStage();
							}

                            screenState = 2;
                            // Time limit by difficulty: 3 and 4 get 180 s, 5 gets 240 s and the
                            // rest 120 s.
                            if (GameState.difficulty != 3 && GameState.difficulty != 4) {
                                if (GameState.difficulty == 5) {
                                    timeLimit = 240;
                                } else {
                                    timeLimit = 120;
                                }
                            } else {
                                timeLimit = 180;
                            }

                            playMusic();
                            loadProgress = 0;
                            progressWidth = 0;
                            loadProgress += 2;
                            this.repaint();
                        } else {
                            loadProgress += 4;
                            this.repaint();
                        }
                    } else if (screenState == 9) {
                        if (loadProgress > 58) {
                            loadProgress = 0;
                            progressWidth = 0;
                        } else {
                            loadProgress += 4;
                            this.repaint();
                        }
                    } else if (screenState == 7) {
                        if (!board.isAnimating()) {
                            loadProgress = 0;
                            progressWidth = 0;
                            screenState = 2;
                            pauseMenuOpen = false;
                            timerStopped = false;
                        } else {
                            loadProgress += 2;
                            this.repaint();
                        }

                    }

                    // State 5 skips the sleep, so it polls the board as fast as the loop runs.
                    if (this.screenState != 5) {
                    Thread.sleep(30L);
                    }

                    this.repaint();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Saves progress after a stage clear and updates the score table. keyPressed has already
     * advanced GameState.stage, so the stored value is the next stage; clearing index 19 stores
     * 20.
     */
    private void saveStageResult() {
        // Progress is written to record 15 + difficulty, so records 16-20 for difficulties 1-5,
        // and only when it grows.
        if (stageProgress[GameState.difficulty - 1] < GameState.stage) {
            try {
                recordStore = RecordStore.openRecordStore("rec", false);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(buffer);
                try {
                    out.writeInt(GameState.stage);
                    byte[] b = buffer.toByteArray();
                    recordStore.setRecord(15 + GameState.difficulty, b, 0, b.length);
                    stageProgress[GameState.difficulty - 1] = GameState.stage;
                } catch (IOException e) {
                    System.out.println("error in save  writeint" + e);
                }

                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                System.out.println("error in save  missionrec" + e);
            }
        }

        // If the player already has a table entry, its score is overwritten with the current
        // total, even a lower one, and nothing else changes.
        int i;
        for (i = 0; i < 7; ++i) {
            if (savedNames[i].equals(GameState.playerName)) {
                bestScores[i] = GameState.totalScore;

                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(buffer);
                    out.writeInt(bestScores[i]);
                    recordStore = RecordStore.openRecordStore("rec", false);
                    byte[] b = buffer.toByteArray();
                    recordStore.setRecord(i * 2 + 2, b, 0, b.length);
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                    System.out.println("error in save  havename" + e);
                }

                computeRanks();
                return;
            }
        }

        // Otherwise the entry with rank 0, the lowest score, is the candidate. Ranks are distinct,
        // so exactly one entry has rank 0.
        int position = 0;

        for (i = 0; i < 7; ++i) {
            if (rankings[i] == 0) {
                position = i;
                break;
            }
        }

        // The new name and total replace that entry only when the total is higher than its score.
        if (bestScores[position] < GameState.totalScore) {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(buffer);
                try {
                    out.writeUTF(GameState.playerName);
                } catch (IOException ignored) {
                }

                this.recordStore = RecordStore.openRecordStore("rec", false);
                byte[] b = buffer.toByteArray();
                this.recordStore.setRecord(position * 2 + 1, b, 0, b.length);
                byte[] scoreBytes = intToBytes(GameState.totalScore);
                this.recordStore.setRecord(position * 2 + 2, scoreBytes, 0, scoreBytes.length);
                savedNames[position] = GameState.playerName;
                bestScores[position] = GameState.totalScore;
                this.recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                System.out.println("error in save  cove" + e);
            }
        }

        computeRanks();
    }

    /**
     * Gives each of the seven entries a distinct rank from 0 to 6: one for each entry with a lower
     * score, plus one for each equal score at a later index. The defaults {100, 90, 80, 60, 40,
     * 70, 5} get ranks {6, 5, 4, 2, 1, 3, 0}.
     */
    private void computeRanks() {
        this.rankings = new int[7];

        int i;
        int i2;
        for (i2 = 0; i2 < 7; ++i2) {
            for (i = 0; i < 7; ++i) {
                if (i2 != i && bestScores[i2] > bestScores[i]) {
                    rankings[i2]++;
                }
            }
        }

        // Breaking ties by index keeps the ranks distinct, so no two rows on the Top page overlap.
        for (i2 = 0; i2 < 6; ++i2) {
            for (i = i2 + 1; i < 7; ++i) {
                if (bestScores[i2] == bestScores[i]) {
                    rankings[i2]++;
                }
            }
        }

    }

    // direction 0 pages forward through the about text, anything else pages back
    private void scrollText(final int direction) {
        // Forward moves by one less than the characters shown, so the new page starts on the last
        // counted character. Back subtracts the last forward step minus one, or returns to 0 when
        // that step is not smaller than the offset. After a first page of 80 characters, forward
        // gives offset 79, and back gives 0.
        if (direction == 0) {
            if (this.textOffset + this.textLineLength < this.aboutText.length()) {
                textScrollStep = textLineLength;
                textOffset += this.textLineLength - 1;
            }
        } else {
            if (this.textScrollStep <= 0) {
                return;
            }

            if (this.textScrollStep < this.textOffset) {
                this.textOffset -= this.textScrollStep - 1;
            } else {
                this.textOffset = 0;
            }
        }

    }

    /**
     * With no piece held, this steps forward through selectOrder and wraps after seven entries.
     * With a piece held, it moves that piece right instead (direction 4).
     */
    private void selectNextPiece() {
        if (!this.pickMode) {
			selectIndex++;
            if (selectIndex > 6) {
				selectIndex = 0;
            }

			// Wrapping keeps selectIndex within 0-6; for example from 6 it goes to 0 and selects
			// piece 5.
			selectedPiece = selectOrder[selectIndex];
        } else {
            this.keyDirection = 4;
            this.applyHeldKey();
        }

    }

    /**
     * With no piece held, this steps back through selectOrder. With a piece held, it moves that
     * piece left (direction 3).
     */
    private void selectPrevPiece() {
        if (!this.pickMode) {
			selectIndex--;
            if (selectIndex < 0) {
				selectIndex = 6;
            }

			// From position 0 it wraps to 6, which selects piece 4.
			selectedPiece = selectOrder[selectIndex];
        } else {
            this.keyDirection = 3;
            this.applyHeldKey();
        }

    }

    /**
     * Called by playMusic before a new player is created, by showMainMenu, by the sound toggle and
     * when play returns to stage select.
     */
    public final void stopMusic() {
        try {
            // Only a running player is stopped, closed and dropped.
            if (this.music != null && this.music.getState() == Player.STARTED) {
                this.music.stop();
                this.music.close();
                this.music = null;
            }
        } catch (Exception e) {
            System.out.println("error in stopMusic" + e);
        }

    }

}
