package ixdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * GameCase's start shows the portal first, then Start runs the game to its main menu.
 */
public class StartTest extends GameCase {
    @Test
    public void suiteShowsThePortalThenStartRunsTheGameToItsMainMenu() throws Exception {
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("rec"));
        assertEquals(0, (int) Harness.<Integer>field(canvas, "menuSelection"));
    }
}
