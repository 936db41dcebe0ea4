/*
 * On its own thread, writes a URL, five strings and a byte array to a named record store, passing
 * indexes 1 to 7 to RecordHelper; when enabled is "0" nothing is written. Any exception is kept
 * for getError rather than thrown, and the store is handed to RegistrationForm.closeStore in every
 * case.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

final class RecordSaveTask extends Thread {
	private String recordName;
	private String url;
	String player;
	String rank;
	String enabled;
	String level;
	String extra;
	byte[] data;
	private Exception error;

	public RecordSaveTask(String recordName, String url, String player, String rank,
			String enabled, String level, String extra, byte[] data) {
		this.recordName = recordName;
		this.url = url;
		this.player = player;
		this.rank = rank;
		this.enabled = enabled;
		this.level = level;
		this.extra = extra;
		this.data = data;
	}

	public final void run() {
		if ("0".equals(this.enabled)) {
			return;
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(this.recordName, true);
			// Lets other threads run between the slow store steps.
			Thread.yield();
			RecordHelper.writeString(store, 1, this.url);
			RecordHelper.writeString(store, 2, this.player);
			RecordHelper.writeString(store, 3, this.rank);
			RecordHelper.writeString(store, 4, this.enabled);
			RecordHelper.writeString(store, 5, this.level);
			RecordHelper.writeString(store, 6, this.extra);
			Thread.yield();
			RecordHelper.writeBytes(store, 7, this.data);
			// Drops the byte array once written, so it can be collected while this thread object
			// lives on.
			this.data = null;
		} catch (Exception e) {
			this.error = e;
		} finally {
			RegistrationForm.closeStore(store);
		}
	}

	/**
	 * Null unless run failed; read it after the thread has ended.
	 */
	public final Exception getError() {
		return this.error;
	}
}
