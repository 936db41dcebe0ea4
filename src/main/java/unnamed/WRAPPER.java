/*
 * Puts a RegistrationForm in front of the game. The first startApp saves the current displayable,
 * sets checkPassed and shows the form; later calls do nothing while checkPassed stays set. restart
 * clears it and calls startApp, which then restores the saved displayable and starts the game
 * through IxdenixMIDlet.startApp. checkPassed is static, shared by launch, quit and restart.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import ixdenix.IxdenixMIDlet;

public class WRAPPER extends IxdenixMIDlet {
	private boolean started;
	private static boolean checkPassed;
	private Displayable previousDisplayable;

	public static void launch(MIDlet midlet) {
		if (midlet instanceof WRAPPER) {
			WRAPPER wrapper = (WRAPPER) midlet;
			checkPassed = true;
			RegistrationForm form = new RegistrationForm(midlet);
			form.setAppId("00000000000000000");
			form.setWrapper(wrapper);
			form.showFromGame();
		} else {
			// Any other MIDlet is shut down rather than shown the form.
			midlet.notifyDestroyed();
		}
	}

	public final void quit() {
		checkPassed = false;
		notifyDestroyed();
	}

	public void startApp() {
		if (this.started) {
			if (!checkPassed) {
				if (this.previousDisplayable != null) {
					Display.getDisplay(this).setCurrent(this.previousDisplayable);
				}
				try {
					super.startApp();
				} catch (Exception e) {
				}
			}
		} else {
			checkPassed = true;
			this.started = true;
			this.previousDisplayable = Display.getDisplay(this).getCurrent();
			RegistrationForm form = new RegistrationForm(this);
			form.setAppId("00000000000000000");
			form.setWrapper(this);
			form.showOnStart();
		}
	}

	public final void restart() {
		checkPassed = false;
		try {
			startApp();
		} catch (Exception e) {
			// Only the message of the exception survives in the Error.
			throw new Error(e.getMessage());
		}
	}
}
