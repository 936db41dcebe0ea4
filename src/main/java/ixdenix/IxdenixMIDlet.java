package ixdenix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 程序的入口类，一个 MIDlet
public class IxdenixMIDlet extends MIDlet {
    private TangramCanvas gameCanvas;
    /**
     * Set in the constructor and on each start, so other code can reach the running MIDlet
     * statically.
     */
    static IxdenixMIDlet current;
    
    public IxdenixMIDlet() {
        this.gameCanvas = new TangramCanvas(this);
        current = this;
    }
    
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Stops the music and marks it to restart when startApp runs again.
     */
    public void pauseApp() {
        this.gameCanvas.stopMusic();
        this.gameCanvas.musicResumePending = true;
    }

    public void startApp() {
        current = this;
        this.gameCanvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(this.gameCanvas);
        this.gameCanvas.resumeMusic();
    }
}
