/*
 * Wraps another listener with the controller's busy indicator: start shows it, finish and error
 * hide it, and each event then goes on to the chained listener. With no chained listener, an error
 * is shown through the controller's showError instead.
 */
package unnamed;

final class ChainedTaskListener implements TaskListener {
	private final RegistrationForm controller;
	private final TaskListener chained;

	public ChainedTaskListener(RegistrationForm controller, TaskListener chain) {
		this.controller = controller;
		this.chained = chain;
	}

	public final void onFinish() {
		this.controller.hideBusy();
		if (this.chained != null) {
			this.chained.onFinish();
		}

	}

	public final void onError(Exception e) {
		this.controller.hideBusy();
		if (this.chained != null) {
			this.chained.onError(e);
		} else {
			this.controller.showError(e);
		}

	}

	public final void onStart() {
		this.controller.showBusy();
		if (this.chained != null) {
			this.chained.onStart();
		}

	}
}
