/*
 * Tests the portal screen shown before the game, against a separate JVM running
 * stubs/PortalStub.java on a free local port. startPortal launches that process once and polls
 * until it accepts a TCP connection. Each test then boots the MIDlet with the portal URL and
 * drives the portal's rows by key presses and forms, and Harness.close runs after each test. Rows
 * 0 to 4 are start, sign-in, help, community and exit, and RecordHelper.readLogin shows what a
 * sign-in stored.
 */
package unnamed;

import static ixdenix.Harness.DOWN;
import static ixdenix.Harness.FIRE;
import static ixdenix.Harness.LEFT_SOFT;
import static ixdenix.Harness.current;
import static ixdenix.Harness.press;
import static ixdenix.Harness.sleep;
import static ixdenix.Harness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import ixdenix.Harness;
import ixdenix.TangramCanvas;

/**
 * The portal's jobs, with the stand-in from stubs/ serving the sign-in.
 */
public class PortalTest {
    /**
     * The portal process, started once for the class and destroyed after all tests.
     */
    private static Process portal;
    private static int port;

    /**
     * Binding port 0 lets the OS pick an unused port. The socket closes on return, so the port is
     * free again; the no-portal test uses this for a port with nothing listening.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startPortal() throws Exception {
        port = freePort();
        // Runs the single source file with the current JDK's java. The path is relative, so the
        // tests must run from the project root, and inheritIO puts the server's output in the test
        // log.
        portal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PortalStub.java",
                String.valueOf(port)).inheritIO().start();
        // Polls until a connection succeeds, so no test sends a request before the server listens.
        waitFor("the portal stand-in", () -> {
            try (Socket socket = new Socket("localhost", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @AfterClass
    public static void stopPortal() {
        portal.destroy();
    }

    @After
    public void close() {
        Harness.close();
    }

    /**
     * Presses DOWN row times, then FIRE; this assumes the portal's cursor is at row 0 after boot.
     */
    private static void choose(int row) {
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    private static Form openLogin() throws Exception {
        Harness.boot("http://localhost:" + port);
        choose(1);
        // Waits for the OK command as well as the form type before returning the form.
        waitFor("the sign-in form", () -> current() instanceof RegistrationForm && Harness.hasCommand("OK"));
        return (Form) current();
    }

    @Test
    public void signingInGreetsThePlayerByNameFromTheStoredProfile() throws Exception {
        Form form = openLogin();
        // No login is stored before signing in. Form items 1 and 2 are name and password, and item
        // 3 is the level choice, where index 2 is the third option, with value "3" in the served
        // form.
        assertNull(RecordHelper.readLogin());
        ((TextField) form.get(1)).setString("ann");
        ((TextField) form.get(2)).setString("secret");
        ((OptionGroup) form.get(3)).setSelectedIndex(2, true);
        Harness.command("OK");
        waitFor("the menu", () -> current() instanceof MenuCanvas);
        // The stored login is the name, the profile's "Newcomer" and the chosen level "3".
        assertArrayEquals(new String[] {"ann", "Newcomer", "3"}, RecordHelper.readLogin());
    }

    @Test
    public void aRefusedSignInShowsItsErrorOnTheFormAndStoresNothing() throws Exception {
        // The name is left empty, so the server answers 403 and item 0 of the same form shows the
        // error.
        Form form = openLogin();
        ((TextField) form.get(2)).setString("secret");
        Harness.command("OK");
        waitFor("the error", () -> ((StringItem) form.get(0)).getText().startsWith("Login failed: 403"));
        assertSame(form, current());
        assertNull(RecordHelper.readLogin());
    }

    @Test
    public void withNoPortalLoginShowsAnErrorAndTheMenuComesBack() throws Exception {
        // Nothing listens on a fresh free port, so the sign-in request fails.
        Harness.boot("http://localhost:" + freePort());
        press(DOWN);
        Harness.send(FIRE);
        // A slow event queue, as under load, still shows the busy screen and the form when the
        // fetch has already failed; the alert must come after them.
        Display.getDisplay(Harness.midlet).callSerially(() -> sleep(1000));
        // The 2-second sleep lets the queued 1-second delay run before the test waits for the
        // Alert.
        sleep(2000);
        waitFor("the error", () -> current() instanceof Alert);
        assertTrue(((Alert) current()).getString().startsWith("Cannot reach the portal"));
        // Confirming the Alert returns straight to the portal's MenuCanvas.
        Harness.command("OK");
        assertTrue(current() instanceof MenuCanvas);
    }

    @Test
    public void helpShowsItsTextAndBackReturnsToTheMenu() throws Exception {
        Harness.boot("http://localhost:" + port);
        choose(2);
        Form help = (Form) current();
        // Row 2 shows a Form titled Help whose first item starts with its text; Back returns to
        // the MenuCanvas.
        assertEquals("Help", help.getTitle());
        assertTrue(((StringItem) help.get(0)).getText().startsWith("Start plays the game"));
        Harness.command("Back");
        assertTrue(current() instanceof MenuCanvas);
    }

    @Test
    public void communityHandsItsUrlToTheDevice() throws Exception {
        StringBuilder shown = new StringBuilder();
        // Collects the text of each message the emulator shows. Row 3 must produce one ending in
        // the portal URL plus /community.
        Message.addListener((level, title, text, error) -> shown.append(text));
        Harness.boot("http://localhost:" + port);
        choose(3);
        waitFor("the request", () -> shown.toString().endsWith("http://localhost:" + port + "/community"));
    }

    @Test
    public void startRunsTheGameAndItsQuitReturnsHereAgainAndAgain() throws Exception {
        Harness.boot("http://localhost:" + port);
        // Two rounds show the portal works again after the game has quit once. Each round starts
        // the game, waits for screenState 1, walks menuSelection to 5 and presses LEFT_SOFT.
        for (int round = 0; round < 2; round++) {
            choose(0);
            waitFor("the game", () -> current() instanceof TangramCanvas);
            TangramCanvas canvas = (TangramCanvas) current();
            waitFor("the main menu", () -> canvas.screenState == 1);
            while (Harness.<Integer>field(canvas, "menuSelection") != 5) {
                press(DOWN);
            }
            press(LEFT_SOFT);
            waitFor("the portal", () -> current() instanceof MenuCanvas);
        }
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Harness.boot("http://localhost:" + port);
        // Four DOWN presses reach row 4. The test passes once MIDletBridge has no context left for
        // the MIDlet.
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        Harness.send(FIRE);
        waitFor("the end", () -> MIDletBridge.getMIDletContext(Harness.midlet) == null);
    }
}
