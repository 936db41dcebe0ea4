package ixdenix;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the suite under MicroEmulator's headless 240x320 device, in this JVM and with its record
 * stores in memory, and drives it the way the device does: keys and commands go through the
 * display's event queue.
 */
public final class Harness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7;
    public static MIDlet midlet;

    /**
     * Starts unnamed.WRAPPER as the suite's MIDlet with its Portal-URL property. Each start has
     * a new, empty record store; GameState is set back to what a new process has.
     */
    public static MIDlet boot(String portalUrl) throws Exception {
        GameState.playerName = "";
        GameState.stage = 0;
        GameState.difficulty = 1;
        GameState.pieceType = 0;
        GameState.hintShown = false;
        GameState.totalScore = 0;
        GameState.hintCount = 0;
        GameState.elapsedSeconds = 0;
        File jad = File.createTempFile("suite", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            out.write("Portal-URL: " + portalUrl + "\n");
        }
        Headless.main(new String[] {"--quiet", "--appclassloader", "system", "--device",
                "org/microemu/device/large/device.xml", "--propertiesjad", jad.getPath(), "unnamed.WRAPPER"});
        midlet = MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /**
     * Stops painting the suite, so what is left of it cannot touch GameState in later tests.
     */
    public static void close() {
        if (midlet != null && MIDletBridge.getMIDletContext(midlet) != null) {
            display().clean();
        }
    }

    /**
     * Boots the suite, chooses Start in the portal menu it shows first and waits out the splash.
     */
    public static TangramCanvas startGame() throws Exception {
        boot("http://localhost:1");
        assertTrue("the portal menu first", current() instanceof unnamed.MenuCanvas);
        press(FIRE);
        waitFor("the game canvas", () -> current() instanceof TangramCanvas);
        TangramCanvas canvas = (TangramCanvas) current();
        waitFor("the main menu", () -> canvas.screenState == 1);
        return canvas;
    }

    /**
     * From the main menu with no saved name: Start, the name "tess", then the first stage of
     * the first category.
     */
    public static Board playFirstStage(TangramCanvas canvas) {
        press(LEFT_SOFT);
        ((TextField) ((Form) current()).get(0)).setString("tess");
        command("OK");
        waitFor("stage select", () -> canvas.screenState == 4);
        press(FIRE);
        waitFor("the stage", () -> canvas.screenState == 2);
        return field(canvas, "board");
    }

    /**
     * Plays the stage as a player would: each piece is chosen, picked up, turned and moved with
     * the keys to where it belongs, and set down.
     */
    public static void solve(TangramCanvas canvas, Board board) {
        int[][] places = field(board, "places");
        for (int piece = 0; piece < 7; piece++) {
            int[] row = board.pieces[piece];
            int[] place = places[piece];
            int presses = 0;
            while (Harness.<Integer>field(canvas, "selectedPiece") != piece) {
                press(RIGHT);
                assertTrue(++presses < 8);
            }
            press(FIRE);
            while (row[1] != place[1]) {
                press(RIGHT_SOFT);
                assertTrue(++presses < 16);
            }
            while (Math.abs(row[2] - place[2]) > 2 || Math.abs(row[3] - place[3]) > 2) {
                if (Math.abs(row[2] - place[2]) > 2) {
                    press(row[2] < place[2] ? RIGHT : LEFT);
                } else {
                    press(row[3] < place[3] ? DOWN : UP);
                }
                assertTrue("piece " + piece + " does not reach its place", ++presses < 200);
            }
            press(FIRE);
        }
    }

    /**
     * Waits for the stage-clear screen to show its score, then takes the right softkey on to
     * the next stage. Returns the stage's score.
     */
    public static int finishStage(TangramCanvas canvas) {
        waitFor("the stage score", () -> Harness.<Integer>field(canvas, "scoreEarned") > 0);
        int score = field(canvas, "scoreEarned");
        press(RIGHT_SOFT);
        return score;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static void press(int key) {
        send(key);
        sync();
    }

    public static void send(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
    }

    /**
     * Returns once the events queued so far have run.
     */
    public static void sync() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        try {
            assertTrue("the event queue stalled", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static Displayable current() {
        sync();
        return Display.getDisplay(midlet).getCurrent();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Chooses the command with this label on the current screen, as its softkey would.
     */
    public static void command(String label) {
        Displayable screen = current();
        Command command = findCommand(label);
        if (command == null) {
            throw new AssertionError("no command " + label + " on " + screen);
        }
        display().commandAction(command, screen);
        sync();
    }

    public static boolean hasCommand(String label) {
        return findCommand(label) != null;
    }

    private static Command findCommand(String label) {
        for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
            Command command = ((CommandUI) e.nextElement()).getCommand();
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        return null;
    }

    /**
     * Reads a private field, for what the screen shows but a test cannot read off it.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
