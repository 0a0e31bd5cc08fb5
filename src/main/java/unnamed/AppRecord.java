package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sync request, type 15: the device, then entryCount operations, each a kind and a value (kind 2:
 * the last server time). ContentLoader puts the reply's sections (at most two) back into it: kind,
 * value, longs and entry records per section.
 */
public final class AppRecord extends BinaryRecord {
	public byte[] kinds = new byte[2];
	public int[] values = new int[2];
	public int[] longCounts = new int[2];
	public int[] objCounts = new int[2];
	public long[] longs1;
	public long[] longs2;
	public EntryRecord[] objs1;
	public EntryRecord[] objs2;
	public int entryCount;

	public final void writeBody(DataOutputStream out) throws IOException {
		out.writeUTF(ResourceIds.deviceId);
		out.writeByte(entryCount);
		for (int i = 0; i < entryCount; i++) {
			out.writeByte(kinds[i]);
			out.writeInt(values[i]);
		}
	}

	public final byte getTypeId() {
		return 15;
	}

	public final byte getVersion() {
		return 1;
	}
}
