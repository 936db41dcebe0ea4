package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads and writes the signed-in profile, which RecordSaveTask lays out in records 1 to 7 of the
 * login store.
 */
final class RecordHelper {
	static final String LOGIN_STORE = "login";

	/**
	 * The player's name, rank and level, or null while nobody has signed in.
	 */
	static String[] readLogin() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(LOGIN_STORE, false);
			return new String[] { readString(store, 2), readString(store, 3), readString(store, 5) };
		} catch (Exception e) {
			return null;
		} finally {
			RegistrationForm.closeStore(store);
		}
	}

	private static String readString(RecordStore store, int id) throws RecordStoreException, IOException {
		return new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF();
	}

	static void writeString(RecordStore store, int id, String value) throws RecordStoreException, IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		new DataOutputStream(buffer).writeUTF(value);
		writeBytes(store, id, buffer.toByteArray());
	}

	/**
	 * Replaces record id, or adds it when the store does not reach it yet. The records are
	 * written in the order of their ids, so an added record gets the id asked for.
	 */
	static void writeBytes(RecordStore store, int id, byte[] data) throws RecordStoreException {
		if (store.getNextRecordID() > id) {
			store.setRecord(id, data, 0, data.length);
		} else {
			store.addRecord(data, 0, data.length);
		}
	}
}
