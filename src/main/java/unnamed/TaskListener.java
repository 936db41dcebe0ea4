/*
 * Callbacks a BackgroundTask makes around its work: start, then finish or error.
 */
package unnamed;

interface TaskListener {
	void onStart();

	void onFinish();

	void onError(Exception e);
}
