import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the saved championship, in the form track#name@score,points,...,, in record 1 of the
 * "SavedGame" store. Its record helpers serve GameSettings and HighScoreStore as well.
 */
public final class SaveStore {

	private SaveStore() {
	}

	static void save(String s) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(s);
			dos.close();
			writeRecord("SavedGame", baos.toByteArray());
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	/**
	 * Gives "" when nothing was ever saved, and otherwise the text as read, so a saved "" comes
	 * back as a new String.
	 */
	static String load() {
		try {
			DataInputStream dis = readRecord("SavedGame");
			if (dis != null) {
				return dis.readUTF();
			}
		} catch (IOException e) {
			System.out.println(e);
		}
		return "";
	}

	/**
	 * Reads record 1 of the named store, or gives null when the store has no record.
	 */
	static DataInputStream readRecord(String storeName) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			if (recordStore.getNumRecords() > 0) {
				return new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
			}
		} catch (RecordStoreException e) {
			System.out.println(e);
		} finally {
			closeStore(recordStore);
		}
		return null;
	}

	/**
	 * Writes b as record 1 of the named store, adding the record the first time.
	 */
	static void writeRecord(String storeName, byte[] b) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(b, 0, b.length);
			} else {
				recordStore.setRecord(1, b, 0, b.length);
			}
		} catch (RecordStoreException e) {
			System.out.println(e);
		} finally {
			closeStore(recordStore);
		}
	}

	private static void closeStore(RecordStore recordStore) {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
	}
}
