package ixdenix;

import static ixdenix.Harness.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import unnamed.MenuCanvas;

public class StartTest {
    @After
    public void close() {
        Harness.close();
    }

    @Test
    public void suiteShowsThePortalThenStartRunsTheGameToItsMainMenu() throws Exception {
        Harness.boot("http://localhost:1");
        assertTrue(Harness.current() instanceof MenuCanvas);

        Harness.press(FIRE);
        Harness.waitFor("the game canvas", () -> Harness.current() instanceof TangramCanvas);
        TangramCanvas canvas = (TangramCanvas) Harness.current();
        Harness.waitFor("the main menu", () -> canvas.screenState == 1);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("rec"));
        assertEquals(0, (int) Harness.<Integer>field(canvas, "menuSelection"));
    }
}
