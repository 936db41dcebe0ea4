/*
 * Drives the game's main menu by key presses on the canvas that GameCase supplies, and reads the
 * canvas's internal fields through Harness.field after each step. The menu position lives in
 * menuSelection. openItem walks it down to an item and confirms with the left soft key, and an
 * opened item's screen reports item plus five in the same field. Several tests first play the
 * first stage and leave it for the menu, then check options, name entry, stage choice and music.
 * The last test builds a fresh TangramCanvas to see what quitting stored.
 */
package ixdenix;

import static ixdenix.Harness.DOWN;
import static ixdenix.Harness.FIRE;
import static ixdenix.Harness.LEFT_SOFT;
import static ixdenix.Harness.RIGHT_SOFT;
import static ixdenix.Harness.UP;
import static ixdenix.Harness.field;
import static ixdenix.Harness.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.MenuCanvas;

public class MenuTest extends GameCase {

    /**
     * Reads menuSelection by its string name, so renaming that field breaks every test here
     * without a compile error.
     */
    private int selection() {
        return field(canvas, "menuSelection");
    }

    /**
     * Presses DOWN until menuSelection equals item, then LEFT_SOFT. The loop has no bound, so item
     * must be a value DOWN reaches (0 to 5 with wrap, per the first test) or the test hangs.
     */
    private void openItem(int item) {
        while (selection() != item) {
            press(DOWN);
        }
        press(LEFT_SOFT);
    }

    @Test
    public void upAndDownCycleTheSixItemsAndBackReturnsFromEachScreen() {
        // UP from the first item wraps to the last, 5, and DOWN from 5 wraps back to 0.
        press(UP);
        assertEquals(5, selection());
        press(DOWN);
        assertEquals(0, selection());
        // Items 1 to 4 each open a screen that sets menuSelection to item + 5 (item 2 shows 7, for
        // example), and RIGHT_SOFT restores the item number.
        for (int item = 1; item <= 4; item++) {
            openItem(item);
            assertEquals(item + 5, selection());
            press(RIGHT_SOFT);
            assertEquals(item, selection());
        }
    }

    @Test
    public void helpHasTwoPagesAndAboutPagesThroughItsText() {
        // Item 3 has two help pages: DOWN moves helpPage from 0 to 1, and a second DOWN wraps it
        // back to 0.
        openItem(3);
        press(DOWN);
        assertEquals(1, (int) Harness.<Integer>field(canvas, "helpPage"));
        press(DOWN);
        assertEquals(0, (int) Harness.<Integer>field(canvas, "helpPage"));
        // RIGHT_SOFT leaves help with menuSelection back at 3, so openItem(4) needs only one DOWN.
        press(RIGHT_SOFT);
        openItem(4);
        // Waits until textLineLength is positive before paging. The DOWN check then needs
        // textOffset to move past 0, and UP to bring it back to 0.
        Harness.waitFor("the first page", () -> Harness.<Integer>field(canvas, "textLineLength") > 0);
        press(DOWN);
        assertTrue(Harness.<Integer>field(canvas, "textOffset") > 0);
        press(UP);
        assertEquals(0, (int) Harness.<Integer>field(canvas, "textOffset"));
    }

    @Test
    public void nameEntryKeepsAnEmptyNameReturnsToTheMenuAndSavesAName() throws Exception {
        // FIRE on item 0 opens a Form. OK with its field left empty keeps that same Form shown,
        // and Return goes back to the canvas at screenState 1.
        press(FIRE);
        Form form = (Form) Harness.current();
        Harness.command("OK");
        assertSame(form, Harness.current());
        Harness.command("Return");
        assertSame(canvas, Harness.current());
        assertEquals(1, canvas.screenState);

        // On the second pass the Form's item 0 is its TextField. OK with "ann" moves the canvas to
        // screenState 4, and readSavedName reads "ann" back.
        press(FIRE);
        ((TextField) ((Form) Harness.current()).get(0)).setString("ann");
        Harness.command("OK");
        assertSame(canvas, Harness.current());
        assertEquals(4, canvas.screenState);
        assertEquals("ann", canvas.readSavedName());
    }

    @Test
    public void stageSelectWalksTheCategoriesAndGeometricPlaysAtDifficultyFive() {
        // Leaves the first stage by LEFT_SOFT, UP, LEFT_SOFT and waits for screenState 1, the
        // state these waits call the menu.
        Harness.playFirstStage(canvas);
        press(LEFT_SOFT);
        press(UP);
        press(LEFT_SOFT);
        Harness.waitFor("the menu", () -> canvas.screenState == 1);
        // LEFT_SOFT from the menu gives screenState 4, where UP and DOWN wrap difficulty between 5
        // and 1.
        press(LEFT_SOFT);
        assertEquals(4, canvas.screenState);
        press(UP);
        assertEquals(5, GameState.difficulty);
        press(DOWN);
        assertEquals(1, GameState.difficulty);
        // UP sets difficulty 5 again, and FIRE starts a stage whose timeLimit must be 240.
        press(UP);
        press(FIRE);
        Harness.waitFor("the stage", () -> canvas.screenState == 2);
        assertEquals(240, (int) Harness.<Integer>field(canvas, "timeLimit"));
        // Five DOWN presses, then LEFT_SOFT, leave the stage for the menu; LEFT_SOFT then
        // RIGHT_SOFT enters and leaves screenState 4.
        press(LEFT_SOFT);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(LEFT_SOFT);
        Harness.waitFor("the menu", () -> canvas.screenState == 1);
        press(LEFT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(1, canvas.screenState);
    }

    @Test
    public void optionTogglesTypeAndSoundAndDeleteNameClearsNameAndProgress() throws Exception {
        // Plays and solves the first stage, then returns to the menu before opening item 2.
        Board board = Harness.playFirstStage(canvas);
        Harness.solve(canvas, board);
        press(RIGHT_SOFT);
        press(LEFT_SOFT);
        press(UP);
        press(LEFT_SOFT);
        Harness.waitFor("the menu", () -> canvas.screenState == 1);
        openItem(2);
        // On this screen the first entry toggles pieceType to 1, the next toggles soundOn to 0,
        // and the third deletes the name.
        press(LEFT_SOFT);
        assertEquals(1, GameState.pieceType);
        press(DOWN);
        press(LEFT_SOFT);
        assertEquals(0, (byte) Harness.<Byte>field(canvas, "soundOn"));
        press(DOWN);
        press(LEFT_SOFT);
        // Deletion empties playerName, zeroes stageProgress[0], and writes 0 as the int that the
        // DataInputStream reads from the first four bytes of record 16 in store "rec".
        assertEquals("", GameState.playerName);
        assertEquals(0, Harness.<int[]>field(canvas, "stageProgress")[0]);
        RecordStore store = RecordStore.openRecordStore("rec", false);
        assertEquals(0, new DataInputStream(new ByteArrayInputStream(store.getRecord(16))).readInt());
        store.closeRecordStore();
    }

    @Test
    public void zeroTogglesTheMusicAndPausingTheMidletStopsIt() {
        // In the menu '0' switches soundOn to 0. With sound off the stage starts without a music
        // Player, and a second '0' starts one.
        press('0');
        assertEquals(0, (byte) Harness.<Byte>field(canvas, "soundOn"));
        Harness.playFirstStage(canvas);
        assertNull(field(canvas, "music"));
        press('0');
        Player music = field(canvas, "music");
        assertEquals(Player.STARTED, music.getState());
        // pauseApp clears the music field, and startApp sets a started Player again.
        IxdenixMIDlet.current.pauseApp();
        assertNull(field(canvas, "music"));
        IxdenixMIDlet.current.startApp();
        assertEquals(Player.STARTED, Harness.<Player>field(canvas, "music").getState());
    }

    @Test
    public void musicTurnedOnInTheMenuStopsWhenTheStageStartsItsOwn() {
        // Two presses turn sound off, then on, leaving a menu Player in music. The wait ends once
        // the stage has put a different non-null Player there, and by then the menu one must be
        // CLOSED.
        press('0');
        press('0');
        Player menuMusic = field(canvas, "music");
        Harness.playFirstStage(canvas);
        Harness.waitFor("the stage's music",
                () -> field(canvas, "music") != null && field(canvas, "music") != menuMusic);
        assertEquals(Player.CLOSED, menuMusic.getState());
        assertEquals(Player.STARTED, Harness.<Player>field(canvas, "music").getState());
    }

    @Test
    public void quitSavesNameAndSoundForTheNextStartAndShowsThePortal() {
        Board board = Harness.playFirstStage(canvas);
        Harness.solve(canvas, board);
        Harness.finishStage(canvas);
        // After the stage is finished, '0' turns sound off. The keys then reach the menu, UP wraps
        // to the last item, and LEFT_SOFT quits to the portal's MenuCanvas.
        press('0');
        press(LEFT_SOFT);
        press(UP);
        press(LEFT_SOFT);
        Harness.waitFor("the menu", () -> canvas.screenState == 1);
        press(UP);
        press(LEFT_SOFT);
        Harness.waitFor("the portal", () -> Harness.current() instanceof MenuCanvas);

        // playerName is cleared before the new canvas is built, so reading "tess" afterwards
        // proves the constructor set it, not the leftover static value.
        GameState.playerName = "";
        TangramCanvas next = new TangramCanvas((IxdenixMIDlet) Harness.midlet);
        assertEquals("tess", GameState.playerName);
        assertEquals(0, (byte) Harness.<Byte>field(next, "soundOn"));
        assertEquals(1, Harness.<int[]>field(next, "stageProgress")[0]);
        // The best score sits at the index of "tess" in savedNames and must equal the totalScore
        // from the finished stage.
        int slot = java.util.Arrays.asList(Harness.<String[]>field(next, "savedNames")).indexOf("tess");
        assertEquals(GameState.totalScore, Harness.<int[]>field(next, "bestScores")[slot]);
    }
}
