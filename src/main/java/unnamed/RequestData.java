package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Room list request, type 21: the mode, the two items it is for (each after a presence flag) and
 * the options, each an Object[] {Short id, String value}.
 */
public final class RequestData extends BinaryRecord {
	private int mode;
	private DisplayItem[] items;
	private Vector options;

	public final void configure(int mode, DisplayItem first, DisplayItem second, Vector options) {
		this.mode = mode;
		this.items = new DisplayItem[] {first, second};
		this.options = options;
	}

	public final void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(mode);
		for (int i = 0; i < 2; i++) {
			out.writeBoolean(items[i] != null);
			if (items[i] != null) {
				items[i].writeTo(out, false);
			}
		}
		out.writeShort(options.size());
		for (int i = 0; i < options.size(); i++) {
			Object[] option = (Object[]) options.elementAt(i);
			out.writeShort(((Short) option[0]).shortValue());
			out.writeUTF((String) option[1]);
		}
	}

	public final byte getTypeId() {
		return 21;
	}

	public final byte getVersion() {
		return 1;
	}
}
