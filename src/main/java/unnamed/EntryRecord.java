package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An entry of a sync reply: title, label, then its item (kind byte and DisplayItem fields).
 */
public final class EntryRecord {
	public String title;
	public String label;
	public DisplayItem item;

	public final void readFrom(DataInputStream in, boolean full) throws IOException {
		title = in.readUTF();
		label = in.readUTF();
		item = new LinkElement(in.readByte());
		item.readFrom(in, full, 1);
	}
}
