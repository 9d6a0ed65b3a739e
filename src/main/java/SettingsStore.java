/*
 * Keeps one settings string in record 1 of the GameSettings record store, with a static copy in
 * settingsCache. getSettings loads it once, writing "Easy*On:On" when the store is empty or
 * replacing empty text with "Medium*On:Off", then closes the store. saveSettings writes record 1,
 * opening the store first if it is closed and closing it afterwards.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {

	static RecordStore recordStore;

	static boolean loaded = false;

	static String settingsCache;

	private SettingsStore() {
	}

	/**
	 * Only used when the store is empty. It writes record 1 and caches the same text.
	 */
	private static void writeDefaults() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			try {
				settingsCache = "Easy*On:On";
				dos.writeUTF(settingsCache);
				byte[] b = baos.toByteArray();
				dos.close();
				recordStore.addRecord(b, 0, b.length);
			} catch (IOException e2) {
				System.out.println(e2);
				throw new RecordStoreException();
			}
		} catch (RecordStoreException e) {
			closeStore();
			System.out.println(e);
		}
	}

	private static void loadSettings() {
		try {
			recordStore = RecordStore.openRecordStore(
					"GameSettings", true);
			// The store is opened even when already loaded, so saveSettings has one to write into;
			// only the read is skipped.
			if (loaded == true) {
				return;
			}
			if (recordStore.getNumRecords() == 0) {
				writeDefaults();
			} else {
				byte data[] = recordStore.getRecord(1);
				if (data != null) {
					try {
						ByteArrayInputStream bais = new ByteArrayInputStream(
								data);
						DataInputStream dis = new DataInputStream(bais);
						settingsCache = dis.readUTF();
						dis.close();
						if (settingsCache.equals("")) {
							settingsCache = "Medium*On:Off";
							saveSettings(settingsCache);
						}
					} catch (IOException e) {
					}
				}
			}
			// Set also when record 1 is null or fails to decode, so a later call does not retry
			// the read.
			loaded = true;
		} catch (RecordStoreException e) {
			System.out.println(e);
		}
	}

	private static void closeStore() {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException e) {
			}
			recordStore = null;
		}
	}

	static void saveSettings(String s) {
		try {
			byte[] b;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeUTF(s);
				b = baos.toByteArray();
				dos.close();
			} catch (IOException e) {
				throw new RecordStoreException();
			}
			if (recordStore == null) {
				loadSettings();
				try {
					recordStore.setRecord(1, b, 0, b.length);
				} finally {
					closeStore();
				}
			} else {
				recordStore.setRecord(1, b, 0, b.length);
			}
		} catch (RecordStoreException e) {
		}
		// The cache takes the new text even when the write fails.
		settingsCache = s;
	}

	static String getSettings() {
		// After the first load this returns the cache; if loading failed before the cache was set,
		// it returns null.
		if (loaded == false) {
			loadSettings();
			closeStore();
		}
		return settingsCache;
	}

}
