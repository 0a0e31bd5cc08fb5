/*
 * Serialises an x/y pair as two big-endian ints, with type id 10 and version 0; both fields start
 * at Integer.MIN_VALUE until they are set.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class PositionRecord extends BinaryRecord {
	public int xPos;
	public int yPos;

	public PositionRecord() {
		this.xPos = Integer.MIN_VALUE;
		this.yPos = Integer.MIN_VALUE;
	}

	public final void writeBody(DataOutputStream out)
			throws IOException {
		out.writeInt(this.xPos);
		out.writeInt(this.yPos);
	}

	public final byte getTypeId() {
		return 10;
	}

	public final byte getVersion() {
		return 0;
	}
}
