package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * The controller's record stores: the user's preferences, and stores that set-up drops.
 */
public final class Storage {
	private AppController owner;

	public final void attach(AppController owner) {
		this.owner = owner;
	}

	/**
	 * The preferences, as the store "preferences" keeps them; the defaults on a first run.
	 */
	public final Object load() {
		Preferences preferences = new Preferences(0, owner);
		byte[] saved = read("preferences");
		if (saved != null && saved.length > 0) preferences.closeAfterSend = saved[0] != 0;
		return preferences;
	}

	public final void save(String name, String value) {
		write(name, value.getBytes());
	}

	public final void remove(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	static byte[] read(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	static void write(String name, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
			else rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
