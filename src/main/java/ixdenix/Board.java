package ixdenix;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GeometryUtil;
import unnamed.Point;
import unnamed.Triangle;

/**
 * The tangram board: the seven pieces, the figure of the current stage and their drawing. All
 * coordinates are pixels on the 176x208 board; the canvas adds originX and originY.
 */
final class Board {
    private static final int WIDTH = 176;
    private static final int HEIGHT = 208;
    /**
     * A piece's sides are whole units of 17 px. Turned 45 degrees, a side runs along half
     * diagonals of 12 px, which 17 / sqrt(2) rounds to.
     */
    private static final int UNIT = 17;
    private static final int HALF_DIAGONAL = 12;
    /**
     * A piece set down at most this far, in x and in y, from a place of its shape snaps onto it.
     */
    private static final int SNAP_DISTANCE = 6;
    /**
     * A stage in /stages.txt is one line of seven "orientation x y" places, in the order of
     * pieces; the 20 stages of category 1 come first, then those of category 2, and so on.
     */
    private static final int STAGE_VALUES = 21;
    /**
     * The shape of each piece: 0 large triangle, 1 small triangle, 2 parallelogram, 3 medium
     * triangle, 4 square, which are also the rows of the canvas's pieceOffsets.
     */
    private static final int[] SHAPE_OF = {0, 0, 1, 1, 2, 3, 4};
    /**
     * Each shape's vertices in units at orientation 0, in drawing order.
     */
    private static final int[][] BASE = {{2, 2, 2, 0, 0, 2}, {0, 0, 1, 0, 0, 1},
            {0, 0, 1, 0, 2, 1, 1, 1}, {2, 1, 0, 1, 1, 0}, {0, 0, 1, 0, 1, 1, 0, 1}};
    /**
     * Where each piece waits, at orientation 0, below the play area.
     */
    private static final int[][] START = {{4, 120}, {42, 120}, {118, 120}, {118, 141}, {80, 141},
            {80, 120}, {139, 120}};
    /**
     * Piece fill, piece edge and figure colour of the Blue and the Gold type.
     */
    private static final int[][] COLORS = {{0x3a78d0, 0x18386a, 0x202c3c},
            {0xe0b030, 0x7a5a10, 0x3c3020}};

    /**
     * One row a piece: [1] the orientation, [2] and [3] the top left of its bounds, [4..9] three
     * vertices and, for pieces 4 and 6, [10] and [11] the fourth.
     */
    int[][] pieces = new int[7][12];
    /**
     * Where each piece belongs in the current stage, in the layout of pieces.
     */
    private final int[][] places = new int[7][12];
    private final TangramCanvas canvas;
    private int[] stages;
    /**
     * The figure's silhouette in the colour of the current type, drawn once a stage.
     */
    private Image figure;

    public Board(TangramCanvas canvas, IxdenixMIDlet midlet) {
        this.canvas = canvas;
    }

    /**
     * The board reads its stages on the first call, while the loading screen shows. If they
     * cannot be read, the canvas shows its map-loading error, whose key goes back to stage select.
     */
    public boolean isAnimating() {
        if (stages != null) {
            return false;
        }
        try {
            stages = readStages();
        } catch (Exception e) {
            canvas.alertCode = 104;
        }
        return true;
    }

    private static int[] readStages() throws Exception {
        InputStream in = Board.class.getResourceAsStream("/stages.txt");
        int[] values = new int[5 * 20 * STAGE_VALUES];
        int count = 0;
        int value = -1;
        int c;
        do {
            c = in.read();
            if (c >= '0' && c <= '9') {
                value = (value < 0 ? 0 : value * 10) + c - '0';
            } else if (value >= 0) {
                values[count++] = value;
                value = -1;
            }
        } while (c >= 0);
        in.close();
        return values;
    }

    /**
     * Loads stage GameState.stage of category GameState.difficulty: the pieces go back to their
     * start, the selection to its first piece, and the stage's clock and hint count to 0.
     */
    public void loadStage() {
        int first = ((GameState.difficulty - 1) * 20 + GameState.stage) * STAGE_VALUES;
        for (int p = 0; p < 7; p++) {
            places[p][1] = stages[first + p * 3];
            places[p][2] = stages[first + p * 3 + 1];
            places[p][3] = stages[first + p * 3 + 2];
            setVertices(places[p], SHAPE_OF[p]);
            pieces[p][1] = 0;
            pieces[p][2] = START[p][0];
            pieces[p][3] = START[p][1];
            refreshPiece(p);
        }
        figure = null;
        canvas.resetSelection();
        GameState.elapsedSeconds = 0;
        GameState.hintCount = 0;
        GameState.startTime = System.currentTimeMillis();
    }

    public void moveHorizontal(int piece, int dx) {
        pieces[piece][2] += dx;
        refreshPiece(piece);
    }

    public void moveVertical(int piece, int dy) {
        pieces[piece][3] += dy;
        refreshPiece(piece);
    }

    /**
     * Recomputes the vertices from the orientation and the position, moving the piece back onto
     * the board where a turn or a move took it over an edge.
     */
    public void refreshPiece(int piece) {
        setVertices(pieces[piece], SHAPE_OF[piece]);
    }

    private static void setVertices(int[] row, int shape) {
        int[] vertices = shapeAt(shape, row[1]);
        int width = 0;
        int height = 0;
        for (int i = 0; i < vertices.length; i += 2) {
            width = Math.max(width, vertices[i]);
            height = Math.max(height, vertices[i + 1]);
        }
        row[2] = Math.max(0, Math.min(row[2], WIDTH - width));
        row[3] = Math.max(0, Math.min(row[3], HEIGHT - height));
        for (int i = 0; i < vertices.length; i++) {
            row[4 + i] = row[2 + i % 2] + vertices[i];
        }
    }

    /**
     * A shape's vertices at an orientation, from the top left of its bounds. Each orientation
     * turns the shape 45 degrees clockwise further; the parallelogram, the same after half a
     * turn, has four turns and then four of its mirror image, and the square two.
     */
    private static int[] shapeAt(int shape, int orientation) {
        int[] vertices = new int[BASE[shape].length];
        boolean mirror = shape == 2 && orientation > 3;
        int turn = shape == 2 ? orientation % 4 : orientation;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        for (int i = 0; i < vertices.length; i += 2) {
            int x = mirror ? -BASE[shape][i] : BASE[shape][i];
            int y = BASE[shape][i + 1];
            for (int quarter = 0; quarter < turn / 2; quarter++) {
                int oldX = x;
                x = -y;
                y = oldX;
            }
            if (turn % 2 == 1) {
                vertices[i] = (x - y) * HALF_DIAGONAL;
                vertices[i + 1] = (x + y) * HALF_DIAGONAL;
            } else {
                vertices[i] = x * UNIT;
                vertices[i + 1] = y * UNIT;
            }
            minX = Math.min(minX, vertices[i]);
            minY = Math.min(minY, vertices[i + 1]);
        }
        for (int i = 0; i < vertices.length; i += 2) {
            vertices[i] -= minX;
            vertices[i + 1] -= minY;
        }
        return vertices;
    }

    /**
     * Sets a held piece down. Set down close to a place of its shape in the same orientation, it
     * snaps exactly onto that place. No two orientations of a shape have the same outline, so
     * the same orientation is the only one that fits; the two large and the two small triangles
     * may take either place of their shape.
     */
    public void lockPiece(int piece) {
        for (int q = 0; q < 7; q++) {
            if (SHAPE_OF[q] == SHAPE_OF[piece] && places[q][1] == pieces[piece][1]
                    && Math.abs(places[q][2] - pieces[piece][2]) <= SNAP_DISTANCE
                    && Math.abs(places[q][3] - pieces[piece][3]) <= SNAP_DISTANCE) {
                pieces[piece][2] = places[q][2];
                pieces[piece][3] = places[q][3];
                refreshPiece(piece);
                return;
            }
        }
    }

    /**
     * True once the pieces cover the figure: the centre of each triangle of the figure, and a
     * point between it and each corner, lie inside a triangle of some piece.
     */
    public boolean isSolved() {
        Triangle[] covers = triangles(pieces);
        Triangle[] figureParts = triangles(places);
        for (int t = 0; t < figureParts.length; t++) {
            Point[] corners = {figureParts[t].vertex1, figureParts[t].vertex2, figureParts[t].vertex3};
            int sumX = corners[0].posX + corners[1].posX + corners[2].posX;
            int sumY = corners[0].posY + corners[1].posY + corners[2].posY;
            if (!isCovered(new Point(sumX / 3, sumY / 3), covers)) {
                return false;
            }
            for (int c = 0; c < 3; c++) {
                Point sample = new Point((2 * sumX + 3 * corners[c].posX) / 9,
                        (2 * sumY + 3 * corners[c].posY) / 9);
                if (!isCovered(sample, covers)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isCovered(Point point, Triangle[] covers) {
        for (int t = 0; t < covers.length; t++) {
            if (GeometryUtil.intersectsTriangle(covers[t], point, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The nine triangles of seven rows: one a piece, or two for a four-sided shape, which is
     * split along its diagonal from the first vertex.
     */
    private static Triangle[] triangles(int[][] rows) {
        Triangle[] triangles = new Triangle[9];
        int count = 0;
        for (int p = 0; p < 7; p++) {
            int[] row = rows[p];
            Point first = new Point(row[4], row[5]);
            for (int i = 6; i + 3 < 4 + BASE[SHAPE_OF[p]].length; i += 2) {
                triangles[count++] = new Triangle(first, new Point(row[i], row[i + 1]),
                        new Point(row[i + 2], row[i + 3]));
            }
        }
        return triangles;
    }

    /**
     * Draws the figure, the pieces in the colours of the chosen type and, while a hint runs, the
     * outline of the place where each piece belongs.
     */
    public void draw(Graphics graphics) {
        int[] colors = COLORS[GameState.pieceType];
        if (figure == null) {
            figure = drawFigure(colors[2]);
        }
        graphics.drawImage(figure, canvas.originX, canvas.originY, 0);
        for (int p = 0; p < 7; p++) {
            graphics.setColor(colors[0]);
            fill(graphics, pieces[p], SHAPE_OF[p], canvas.originX, canvas.originY);
            graphics.setColor(colors[1]);
            outline(graphics, pieces[p], SHAPE_OF[p]);
        }
        if (GameState.hintShown) {
            graphics.setColor(0xffffff);
            for (int p = 0; p < 7; p++) {
                outline(graphics, places[p], SHAPE_OF[p]);
            }
        }
    }

    /**
     * MIDP has no transparent mutable image, so the places are filled in black on a white one,
     * and its pixels then become the figure's colour or transparent.
     */
    private Image drawFigure(int color) {
        Image mask = Image.createImage(WIDTH, HEIGHT);
        Graphics graphics = mask.getGraphics();
        graphics.setColor(0);
        for (int p = 0; p < 7; p++) {
            fill(graphics, places[p], SHAPE_OF[p], 0, 0);
        }
        int[] pixels = new int[WIDTH * HEIGHT];
        mask.getRGB(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xffffff) == 0 ? 0xff000000 | color : 0;
        }
        return Image.createRGBImage(pixels, WIDTH, HEIGHT, true);
    }

    private static void fill(Graphics graphics, int[] row, int shape, int x, int y) {
        for (int i = 6; i + 3 < 4 + BASE[shape].length; i += 2) {
            graphics.fillTriangle(x + row[4], y + row[5], x + row[i], y + row[i + 1], x + row[i + 2],
                    y + row[i + 3]);
        }
    }

    private void outline(Graphics graphics, int[] row, int shape) {
        int last = 4 + BASE[shape].length - 2;
        for (int i = 4; i <= last; i += 2) {
            int next = i == last ? 4 : i + 2;
            graphics.drawLine(canvas.originX + row[i], canvas.originY + row[i + 1],
                    canvas.originX + row[next], canvas.originY + row[next + 1]);
        }
    }

    /**
     * Frees the figure's image; it is drawn again, in the type then chosen, when next needed.
     */
    public void release() {
        figure = null;
    }
}
