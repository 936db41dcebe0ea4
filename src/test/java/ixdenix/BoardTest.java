/*
 * Tests the board on the canvas that GameCase starts: loading every bundled stage, the coverage
 * check that decides a solved figure, snapping a set-down piece onto a place, and keeping pieces
 * on the board. Each test picks a stage through GameState's difficulty and stage, writes piece
 * rows directly or moves them, and compares them with the private places read by reflection.
 */
package ixdenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class BoardTest extends GameCase {
    private Board board;
    private int[][] places;

    @Before
    public void makeBoard() {
        board = new Board(canvas, (IxdenixMIDlet) Harness.midlet);
        // The first call reads the stages and answers true; a second true would mean the read
        // failed and stages stayed null.
        assertTrue(board.isAnimating());
        assertFalse(board.isAnimating());
        places = Harness.field(board, "places");
    }

    private void load(int difficulty, int stage) {
        GameState.difficulty = difficulty;
        GameState.stage = stage;
        board.loadStage();
    }

    private void putInPlace(int piece, int place) {
        board.pieces[piece][1] = places[place][1];
        board.pieces[piece][2] = places[place][2];
        board.pieces[piece][3] = places[place][3];
        // Without refreshPiece the vertex columns would still hold the piece's previous position.
        board.refreshPiece(piece);
    }

    @Test
    public void everyStageIsItsOwnFigureThatItsPiecesSolveFromTheirStart() {
        Set<String> figures = new HashSet<>();
        for (int difficulty = 1; difficulty <= 5; difficulty++) {
            for (int stage = 0; stage < 20; stage++) {
                GameState.elapsedSeconds = 30;
                GameState.hintCount = 2;
                load(difficulty, stage);
                assertEquals(0, GameState.elapsedSeconds);
                assertEquals(0, GameState.hintCount);
                // A stage whose places repeat an earlier stage's makes the add return false.
                assertTrue(figures.add(Arrays.deepToString(places)));
                for (int piece = 0; piece < 7; piece++) {
                    assertEquals(0, board.pieces[piece][1]);
                    // Start rows sit at y 120 or 141, below every place, so a freshly loaded stage
                    // can never already be solved.
                    assertTrue(board.pieces[piece][3] > 114);
                    assertTrue(places[piece][3] <= 114);
                }
                assertFalse(board.isSolved());
                for (int piece = 0; piece < 7; piece++) {
                    putInPlace(piece, piece);
                }
                assertTrue(difficulty + "/" + stage, board.isSolved());
            }
        }
    }

    @Test
    public void theFigureIsSolvedOnlyWhenAllOfItIsCoveredByAnyPiecesOfTheRightShape() {
        load(2, 7);
        for (int piece = 0; piece < 7; piece++) {
            putInPlace(piece, piece);
        }
        board.moveVertical(6, -9);
        assertFalse(board.isSolved());
        board.moveVertical(6, 9);
        // Swapped large and small triangles still solve, since each figure point need only lie
        // inside some piece.
        putInPlace(0, 1);
        putInPlace(1, 0);
        putInPlace(2, 3);
        putInPlace(3, 2);
        assertTrue(board.isSolved());
    }

    @Test
    public void aPieceSetDownCloseToAPlaceOfItsShapeAndTurnSnapsOntoIt() {
        load(1, 3);
        putInPlace(5, 5);
        // Six px in x and y is exactly SNAP_DISTANCE, the largest offset that still snaps.
        board.moveHorizontal(5, 6);
        board.moveVertical(5, -6);
        board.lockPiece(5);
        assertArrayEquals(places[5], board.pieces[5]);

        board.moveHorizontal(5, 7);
        board.lockPiece(5);
        assertEquals(places[5][2] + 7, board.pieces[5][2]);

        putInPlace(4, 4);
        // Adding 4 turns the parallelogram into its mirror image, a different orientation, so
        // lockPiece leaves it unsnapped.
        board.pieces[4][1] = (places[4][1] + 4) % 8;
        board.refreshPiece(4);
        board.lockPiece(4);
        assertEquals((places[4][1] + 4) % 8, board.pieces[4][1]);

        // Both large triangles are shape 0, so piece 0 snaps onto place 1.
        putInPlace(0, 1);
        board.moveVertical(0, 4);
        board.lockPiece(0);
        assertEquals(places[1][3], board.pieces[0][3]);
    }

    @Test
    public void aPieceStaysOnTheBoard() {
        load(1, 0);
        // Clamped, the square's top stays one unit of 17 px above 208, so its lower vertex's y in
        // column 9 is 208.
        board.moveHorizontal(6, -500);
        board.moveVertical(6, 500);
        assertEquals(0, board.pieces[6][2]);
        assertEquals(208 - 17, board.pieces[6][3]);
        assertEquals(208, board.pieces[6][9]);
    }
}
