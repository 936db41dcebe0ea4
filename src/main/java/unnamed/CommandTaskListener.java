/*
 * Adds its command to the controller when a task finishes and hands a task error to the
 * controller's reportError, doing nothing on start, so the command appears only after the task
 * succeeds.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CommandTaskListener implements TaskListener {
    private final RegistrationForm controller;
    private final Command command;

    public CommandTaskListener(RegistrationForm controller, Command command) {
        this.controller = controller;
        this.command = command;
    }

    public final void onFinish() {
        this.controller.addCommand(this.command);
    }

    public final void onStart() {
    }

    public final void onError(Exception e) {
        this.controller.reportError(e);
    }
}
