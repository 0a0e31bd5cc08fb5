package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Map image request, type 12: the centre in microdegrees, the zoom (0 nearest to 12) and the
 * size of the image wanted. The reply is a 17 frame holding the PNG.
 */
public final class MapRequest extends BinaryRecord {
	public int latitude;
	public int longitude;
	public byte zoom;
	public short width;
	public short height;

	public final void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(latitude);
		out.writeInt(longitude);
		out.writeByte(zoom);
		out.writeShort(width);
		out.writeShort(height);
	}

	public final byte getTypeId() {
		return 12;
	}

	public final byte getVersion() {
		return 0;
	}
}
