package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stream request, type 6: an opcode with its level, flags, channel and kind, the area it is for
 * and the range of entries it asks (startIndex, count). The version is the protocol's.
 */
public final class NetMessage extends BinaryRecord {
	public byte version;
	public byte opcode;
	public byte level;
	public byte flagBits;
	public byte channel;
	public byte kind;
	public short startIndex;
	public short count;
	private int group;
	private int area;
	private byte style;

	public final void setArea(int group, int area, byte style) {
		this.group = group;
		this.area = area;
		this.style = style;
	}

	public final void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(opcode);
		out.writeByte(level);
		out.writeByte(flagBits);
		out.writeByte(channel);
		out.writeByte(kind);
		out.writeInt(group);
		out.writeInt(area);
		out.writeByte(style);
		out.writeShort(startIndex);
		out.writeShort(count);
	}

	public final byte getTypeId() {
		return 6;
	}

	public final byte getVersion() {
		return version;
	}
}
