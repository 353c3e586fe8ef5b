/*
 * Keeps the licence and progress state in static fields and stores them as one record in a record
 * store. The record holds a UTF string of three integers, each followed by a semicolon. Public
 * getters call loadState to refresh the fields from the record. Setters and verifyCode change a
 * field and then call saveState to rewrite the record. A request code is generated on the first
 * save, and the unlock check compares the user's entry with a number derived from that code.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Random;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Registration {

	public static int recordId = -1;
	public static int noValue = -1;

	/**
	 * Any value other than noValue counts as unlocked.
	 */
	private static int unlocked = noValue;
	private static int requestCode = noValue;
	private static int progress = 0;

	private static RecordStore store = null;
	private static RecordEnumeration records = null;

	/**
	 * Returns true if the application is unlocked
	 */
	public static boolean isUnlocked() {
		loadState();
		if (unlocked != noValue) {
			return true;
		}
		return false;
	}

	/**
	 * Returns assigned request code.
	 */
	public static String getRequestCode() {
		if (requestCode == noValue) {
			saveState();
		}
		return Integer.toString(requestCode);
	}

	private static void generateRequestCode() {
		requestCode = Math.abs(new Random(System.currentTimeMillis()).nextInt() + 1);
	}

	private static void saveState() {
		if (requestCode == noValue) {
			generateRequestCode();
		}

		ByteArrayOutputStream byteArrayOs = null;
		DataOutputStream dataOs;
		byte[] data = null;

		String str = requestCode + ";" + unlocked + ";" + progress + ";";
		try {
			store = RecordStore.openRecordStore("IQL0002", true);
			byteArrayOs = new ByteArrayOutputStream();
			dataOs = new DataOutputStream(byteArrayOs);
			dataOs.writeUTF(str);
			data = byteArrayOs.toByteArray();

			try {
				records = store.enumerateRecords(null, null, false);
				// Only the first enumerated record is rewritten. In an empty store nextRecordId
				// throws, so a new record is added instead.
				recordId = records.nextRecordId();
			} catch (Exception e2) {
				recordId = noValue;
			}

			if (recordId != noValue) {
				store.setRecord(recordId, data, 0, data.length);
			} else {
				// No record yet, create one
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private static void loadState() {
		ByteArrayInputStream byteArrayIs = null;
		DataInputStream dataIs = null;
		String parameters = null;
		boolean readData = false;

		try {
			store = RecordStore.openRecordStore("IQL0002", true);
			// Extra records are discarded: the store is deleted, and saveState writes the current
			// fields back as a single record.
			if (store.getNumRecords() > 1) {
				RecordStore.deleteRecordStore("IQL0002");
				saveState();
			} else {
				records = store.enumerateRecords(null, null, false);
				recordId = records.nextRecordId();
				byteArrayIs = new ByteArrayInputStream(store
						.getRecord(recordId));
				dataIs = new DataInputStream(byteArrayIs);
				try {
					parameters = dataIs.readUTF();
					readData = true;
				} catch (EOFException exception1) {
					store.closeRecordStore();
				}

				if (readData) {
					int start, end;
					// Splits the string on its first three semicolons. For example, 123;1;4; gives
					// requestCode 123, unlocked 1 and progress 4.
					end = parameters.indexOf(";");
					String requestCodeStr = parameters.substring(0, end);
					start = end + 1;
					end = parameters.indexOf(";", start);
					String unlockedStr = parameters.substring(start, end);
					start = end + 1;
					String progressStr = parameters.substring(start,
							parameters.indexOf(";", start));
					requestCode = Integer.parseInt(requestCodeStr);
					unlocked = Integer.parseInt(unlockedStr);
					progress = Integer.parseInt(progressStr);
				}
			}
		} catch (Exception e) {
			// An empty store or a malformed record ends up here, and saveState then writes the
			// current in-memory fields.
			saveState();
		}
	}

	public static void verifyCode(String code) {
		// The expected personal code combines three right shifts of the in-memory request code.
		// The entered text must match its decimal form exactly. A mismatch also clears any earlier
		// unlock in memory, without saving.
		int personalCode = (requestCode >> 4) - (requestCode >> 6)
				+ (requestCode >> 8);

		if (Integer.toString(personalCode).compareTo(code) == 0) {
			unlocked = 1;
			saveState();
		} else {
			unlocked = noValue;
		}
	}

	public static int getProgress() {
		loadState();
		return progress;
	}

	public static void setProgress(int lvl) {
		progress = lvl;
		saveState();
	}
}
