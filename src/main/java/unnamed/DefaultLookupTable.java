package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Record stores kept in the phone's RMS, each one a ByteStream of numbered blocks, as
 * FileRecordStore keeps them in files.
 */
public final class DefaultLookupTable implements LookupTable {

	public final ByteStream getEntry(String key, boolean create) {
		try {
			return new Store(RecordStore.openRecordStore(key, create));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Deletes a closed store: 0 when done, -2 when it is open or missing.
	 */
	public final int deleteStore(String key) {
		try {
			RecordStore.deleteRecordStore(key);
			return 0;
		} catch (Exception e) {
			return -2;
		}
	}

	public final String[] getKeys() {
		String[] keys = RecordStore.listRecordStores();
		return keys == null ? new String[0] : keys;
	}

	public final int findIndex(String key) {
		String[] keys = getKeys();
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(key))
				return i;
		}
		return -1;
	}

	/**
	 * One store: addRecord appends a block, setRecord sets one, readBlock reads one,
	 * getNumRecords counts them, getRecordSize sizes one, release releases the store and
	 * forceClose closes it.
	 */
	static final class Store implements ByteStream {
		private final RecordStore rs;
		private int openCount = 1;

		Store(RecordStore rs) {
			this.rs = rs;
		}

		public final byte[] readBlock(int index) {
			try {
				return rs.getRecord(index);
			} catch (Exception e) {
				return null;
			}
		}

		public final int addRecord(byte[] data, int offset, int length) {
			try {
				rs.addRecord(data, 0, data == null ? 0 : length);
				return 0;
			} catch (Exception e) {
				return -2;
			}
		}

		public final int setRecord(int index, byte[] data, int offset, int length) {
			try {
				rs.setRecord(index, data, 0, length);
				return 0;
			} catch (Exception e) {
				return -2;
			}
		}

		public final int getNumRecords() {
			try {
				return rs.getNumRecords();
			} catch (Exception e) {
				return 0;
			}
		}

		public final int getRecordSize(int index) {
			try {
				return rs.getRecordSize(index);
			} catch (Exception e) {
				return 0;
			}
		}

		public final int release() {
			if (openCount <= 0)
				return -2;
			openCount--;
			try {
				rs.closeRecordStore();
				return 0;
			} catch (Exception e) {
				return -2;
			}
		}

		public final int forceClose() {
			int result = 0;
			while (openCount > 0)
				result = release();
			return result;
		}
	}
}
