package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Task request, type 16: the device and its three pending counts. The reply (25) fills
 * resultLongs when pendingB is at least 1.
 */
public final class TaskRecord extends BinaryRecord {
	public int pendingA;
	public int pendingB;
	public int pendingC;
	public long[] resultLongs;

	public final void writeBody(DataOutputStream out) throws IOException {
		out.writeUTF(ResourceIds.deviceId);
		out.writeInt(pendingA);
		out.writeInt(pendingB);
		out.writeInt(pendingC);
	}

	public final byte getTypeId() {
		return 16;
	}

	public final byte getVersion() {
		return 1;
	}
}
