package ixdenix;

import org.junit.After;
import org.junit.Before;

/**
 * A test that starts with the suite booted, Start chosen in the portal and the game's main menu
 * showing.
 */
public abstract class GameCase {
    protected TangramCanvas canvas;

    @Before
    public void startGame() throws Exception {
        canvas = Harness.startGame();
    }

    @After
    public void close() {
        Harness.close();
    }
}
