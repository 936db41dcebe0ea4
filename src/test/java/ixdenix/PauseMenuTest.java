/*
 * Checks the in-stage pause menu. Each test starts on the first stage, and take opens the menu
 * with LEFT_SOFT, walks menuCursor down to an entry, confirms it and waits until menuActionPending
 * clears. Entries are addressed only by index, so the tests compare alert codes, stage, piece
 * type, hint fields and screenState after each one.
 */
package ixdenix;

import static ixdenix.Harness.DOWN;
import static ixdenix.Harness.FIRE;
import static ixdenix.Harness.LEFT_SOFT;
import static ixdenix.Harness.UP;
import static ixdenix.Harness.field;
import static ixdenix.Harness.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PauseMenuTest extends GameCase {
    /**
     * The first stage's board, set before each test. It is passed to Harness.solve or compared
     * after a change of piece type.
     */
    private Board board;

    @Before
    public void playFirstStage() {
        board = Harness.playFirstStage(canvas);
    }

    /**
     * Opens the pause menu, takes the entry and waits until the menu has slid away and run it.
     */
    private void take(int entry) {
        press(LEFT_SOFT);
        assertTrue(Harness.<Boolean>field(canvas, "pauseMenuOpen"));
        // Relies on DOWN wrapping the cursor; an entry it never reaches makes this loop run
        // forever.
        while (Harness.<Integer>field(canvas, "menuCursor") != entry) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        Harness.waitFor("the entry", () -> !Harness.<Boolean>field(canvas, "menuActionPending"));
    }

    @Test
    public void nextAndUpAreRefusedOnAnUnclearedFirstStageAndMoveOnceItIsCleared() {
        // On the uncleared first stage, entry 3 gives alert 102 and entry 4 gives alert 101; FIRE
        // clears each back to 0.
        take(3);
        assertEquals(102, canvas.alertCode);
        press(FIRE);
        assertEquals(0, canvas.alertCode);
        take(4);
        assertEquals(101, canvas.alertCode);
        press(FIRE);

        // After clearing and finishing, stage is 1. Entry 4 then steps back to 0 and entry 3
        // forward to 1, both without an alert.
        Harness.solve(canvas, board);
        Harness.finishStage(canvas);
        assertEquals(1, GameState.stage);
        take(4);
        assertEquals(0, GameState.stage);
        assertEquals(0, canvas.alertCode);
        take(3);
        assertEquals(1, GameState.stage);
        assertEquals(0, canvas.alertCode);
    }

    @Test
    public void changeSwitchesThePieceTypeAndKeepsTheStageAndThePieces() {
        // FIRE, UP, FIRE changes the board. The clone keeps a copy of pieces[5], since that array
        // itself is compared after the change.
        press(FIRE);
        press(UP);
        press(FIRE);
        int[] moved = board.pieces[5].clone();
        take(2);
        // Change leaves and re-enters screenState 2 with pieceType 1, the same Board object, piece
        // 5 unchanged and stage still 0.
        Harness.waitFor("the stage again", () -> canvas.screenState == 2);
        assertEquals(1, GameState.pieceType);
        assertSame(board, field(canvas, "board"));
        assertArrayEquals(moved, board.pieces[5]);
        assertEquals(0, GameState.stage);
    }

    @Test
    public void tipShowsTheAnswerReturnClosesAndMenuGoesToTheMainMenu() {
        // Entry 1 shows the hint once. Entry 0 only closes the menu, keeping screenState 2, and
        // entry 5 goes to screenState 1.
        take(1);
        assertTrue(GameState.hintShown);
        assertEquals(1, GameState.hintCount);
        Harness.waitFor("the hint to end", () -> !GameState.hintShown);
        take(0);
        assertFalse(Harness.<Boolean>field(canvas, "pauseMenuOpen"));
        assertEquals(2, canvas.screenState);
        take(5);
        assertEquals(1, canvas.screenState);
    }
}
