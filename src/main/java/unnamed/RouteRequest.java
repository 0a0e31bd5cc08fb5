package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Route request, type 13: origin and destination in microdegrees, the travel mode (0 drive, 1 walk,
 * 2-4 drive variants) and flags (1 shortest, 2 split view). The reply is a 19 frame: the route's
 * text, a count, then per point its latitude, longitude, maneuver icon id, speed limit and text.
 */
public final class RouteRequest extends BinaryRecord {
	public int originLat;
	public int originLon;
	public int destLat;
	public int destLon;
	public byte mode;
	public byte flags;

	public final void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(originLat);
		out.writeInt(originLon);
		out.writeInt(destLat);
		out.writeInt(destLon);
		out.writeByte(mode);
		out.writeByte(flags);
	}

	public final byte getTypeId() {
		return 13;
	}

	public final byte getVersion() {
		return 0;
	}
}
