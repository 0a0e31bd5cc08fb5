package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An entry of a room slot: reply 9 gives its index and id (read), reply 7 its payload (readFrom:
 * an int length and that many bytes).
 */
public final class SlotEntry {
	public int id;
	public short index = -1;
	public byte[] payload = new byte[0];

	/**
	 * The room is not kept.
	 */
	public SlotEntry(Object room, int id, boolean fresh) {
		this.id = id;
	}

	public final void read(DataInputStream in) throws IOException {
		index = in.readShort();
		id = in.readInt();
	}

	public final void readFrom(DataInputStream in) throws IOException {
		payload = new byte[in.readInt()];
		in.readFully(payload);
	}
}
