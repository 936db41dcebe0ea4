/*
 * Plays the first stage and checks scoring, saved progress, the hint penalty and the stage clock
 * through the static GameState fields and the canvas's fields. Harness.playFirstStage starts the
 * stage, Harness.solve completes it and Harness.finishStage returns the stage's score.
 */
package ixdenix;

import static ixdenix.Harness.field;
import static ixdenix.Harness.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PlayTest extends GameCase {

    @Test
    public void aSolvedStageScoresSavesItsProgressAndOpensTheNextStage() throws Exception {
        Board board = Harness.playFirstStage(canvas);
        Harness.solve(canvas, board);
        assertTrue(Harness.<Boolean>field(canvas, "stageClearShown"));
        // elapsedSeconds is read before finishing because finishing sets it back to 0. The score
        // is then 50 + 120 - elapsed, e.g. 163 after 7 seconds.
        int elapsed = GameState.elapsedSeconds;
        int score = Harness.finishStage(canvas);
        assertEquals(50 + 120 - elapsed, score);
        assertEquals(1, GameState.stage);
        assertEquals(score, GameState.totalScore);
        assertEquals(0, GameState.elapsedSeconds);
        // Progress for the first category becomes 1, both in memory and as the leading int of
        // record 16 in store "rec".
        assertEquals(1, Harness.<int[]>field(canvas, "stageProgress")[0]);
        RecordStore store = RecordStore.openRecordStore("rec", false);
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(store.getRecord(16))).readInt());
        store.closeRecordStore();

        // Top: the new score takes the best rank, 6.
        String[] names = field(canvas, "savedNames");
        // Finds the slot of "tess" in savedNames; bestScores and rankings are both read at that
        // same index.
        int slot = java.util.Arrays.asList(names).indexOf("tess");
        assertEquals(score, Harness.<int[]>field(canvas, "bestScores")[slot]);
        assertEquals(6, Harness.<int[]>field(canvas, "rankings")[slot]);
    }

    @Test
    public void starShowsTheAnswerForAboutThreeSecondsAndCostsTwentyPoints() {
        Board board = Harness.playFirstStage(canvas);
        // 42 is the character code of '*'. The hint starts at once, and hintCount counts it.
        press(42);
        long shown = System.currentTimeMillis();
        assertTrue(GameState.hintShown);
        assertEquals(1, GameState.hintCount);
        Harness.waitFor("the hint to end", () -> !GameState.hintShown);
        long lasted = System.currentTimeMillis() - shown;
        // The bounds of 2.5 to 6 seconds leave room for thread scheduling around a hint of about
        // three seconds.
        assertTrue("hint lasted " + lasted, lasted > 2500 && lasted < 6000);

        Harness.solve(canvas, board);
        int elapsed = GameState.elapsedSeconds;
        // The hint costs 20 points: after 10 seconds the score is 50 + 120 - 10 - 20 = 140.
        assertEquals(50 + 120 - elapsed - 20, Harness.finishStage(canvas));
    }

    @Test
    public void theClockCountsTheSecondsOfTheStageFromZero() throws Exception {
        // A leftover value of 50 must be reset, so the clock reads at most 1 right after the
        // start.
        GameState.elapsedSeconds = 50;
        Harness.playFirstStage(canvas);
        assertTrue(GameState.elapsedSeconds <= 1);
        Thread.sleep(3500);
        // After 3.5 seconds the clock may read 2 to 4, which allows for when the stage's count
        // began.
        assertTrue("clock at " + GameState.elapsedSeconds, GameState.elapsedSeconds >= 2 && GameState.elapsedSeconds <= 4);
        assertFalse(GameState.hintShown);
    }
}
