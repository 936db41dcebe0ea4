/*
 * Runs execute on whatever thread calls run, reporting onStart before and onFinish after to the
 * listener if one is set. An exception from execute or from those two callbacks goes to onError
 * instead.
 */
package unnamed;

class BackgroundTask implements Runnable {
	protected final RegistrationForm controller;
	private TaskListener listener;

	public BackgroundTask(RegistrationForm controller) {
		this.controller = controller;
	}

	public final void run() {
		try {
			if (this.listener != null) {
				this.listener.onStart();
			}

			this.execute();
			if (this.listener != null) {
				this.listener.onFinish();
			}
		} catch (Exception e) {
			if (this.listener != null) {
				this.listener.onError(e);
			}
		}

	}

	/**
	 * Empty here, so a plain task only fires the callbacks; a subclass overrides it with its work.
	 */
	protected void execute() {
	}

	public final void setListener(TaskListener listener) {
		this.listener = listener;
	}
}
