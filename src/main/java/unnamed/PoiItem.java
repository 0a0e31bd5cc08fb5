/*
 * A point-of-interest display item with type code 15 that holds a title, phone number, image key,
 * descriptions and a table of extra named string fields. It is filled either from a binary record
 * by readFrom or from markup events (onElementStart, then onProperty, then onElementEnd), and
 * writeFields writes it back out. isSameAs compares two items field by field, copy duplicates one,
 * and the label, hint and icon getters feed list display.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class PoiItem extends DisplayItem implements ActionListener {
	public byte revision;
	public String phoneNumber;
	public String title;
	private String imageKey;
	/**
	 * Besides the named locationfield values, onProperty also stores every recognised tag here,
	 * keyed by the tag name.
	 */
	public Hashtable extraFields = new Hashtable();
	private String currentField;

	public PoiItem() {
		super((byte) 15);
		resetFields();
		revision = 0;
	}

	public final void resetFields() {
		super.resetFields();
		phoneNumber = "";
		title = "";
		description = "";
		imageKey = "";
		if (extraFields != null) {
			extraFields.clear();
		}

	}

	/**
	 * The extra fields are compared in one direction only: every key in this table must be in the
	 * other table with an equal value, but keys found only in the other table are ignored.
	 * Example: {a:1} against {a:1, b:2} counts as the same. Any exception, such as a wrong item
	 * type or a null field, gives false.
	 */
	public final boolean isSameAs(DisplayItem item) {
		try {
			PoiItem other = (PoiItem) item;
			boolean sameFields = true;

			Enumeration keys = extraFields.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = (String) extraFields.get(key);
				if (other.extraFields.containsKey(key)) {
					if (!value.equals(other.extraFields.get(key))) {
						sameFields = false;
					}
				} else {
					sameFields = false;
				}
			}

			return phoneNumber.equals(other.phoneNumber) && title.equals(other.title)
					&& imageKey.equals(other.imageKey) && kind == other.kind && latitude == other.latitude
					&& longitude == other.longitude && description.equals(other.description) && sameFields;
		} catch (Exception e) {
			return false;
		}
	}

	public final DisplayItem copy() {
		PoiItem copy;
		super.copyInto(copy = new PoiItem());
		copy.phoneNumber = phoneNumber;
		copy.title = title;
		copy.imageKey = imageKey;

		// The copy gets its own Hashtable filled with the same key and value references.
		Enumeration keys = extraFields.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			copy.extraFields.put(key, extraFields.get(key));
		}

		return copy;
	}

	public final String buildText(boolean full) {
		return description;
	}

	public final Image getIcon(boolean large) {
		Image icon;
		// When the cache has no image for imageKey, the bundled general image is used instead.
		if ((icon = ImageCache.getImage(imageKey)) == null) {
			icon = ImageLoader.load("/i/general/all_poi.png");
		}

		return icon;
	}

	public final String getLabel(boolean full) {
		// A non-empty short text takes precedence over the title.
		return shortText != null && shortText.length() > 0 ? shortText : title;
	}

	public final String getHint() {
		return description;
	}

	public final String getSubtitle() {
		return phoneNumber;
	}

	public final void onSelected() {
	}

	public final void onAction(String action) {
		if (action.equals("location")) {
			ActionDispatcher.dispatch();
		}

	}

	/**
	 * With asBase set, the base format is written with kind temporarily set to 3 and then
	 * restored; if the base write throws, kind stays 3. Otherwise the full record is written, and
	 * it begins with a kind byte that readFrom does not read, so that byte must be consumed before
	 * readFrom is called.
	 */
	public final void writeFields(DataOutputStream stream, boolean full, boolean asBase) throws IOException {
		if (asBase) {
			byte savedKind = kind;
			kind = 3;
			super.writeFields(stream, full, asBase);
			kind = savedKind;
		} else {
			stream.writeByte(kind);
			stream.writeByte(revision);
			stream.writeUTF(title);
			stream.writeInt(latitude);
			stream.writeInt(longitude);
			stream.writeUTF(description);
			stream.writeUTF(shortText);
			stream.writeUTF(phoneNumber);
			stream.writeUTF(imageKey);
			if (extraFields != null) {
				// The entry count is written as one byte and read back with the signed readByte,
				// so 200 entries come back as -56 and none of them are restored.
				stream.writeByte(extraFields.size());
				Enumeration keys = extraFields.keys();

				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					String value = (String) extraFields.get(key);
					stream.writeUTF(key);
					stream.writeUTF(value);
				}
			} else {
				stream.writeByte(0);
			}
		}

	}

	public final void readFrom(DataInputStream stream, boolean full, int format) throws IOException {
		revision = stream.readByte();
		// Only revision 0 is parsed. Any other revision resets the fields but keeps the revision
		// value, and leaves the rest of the record unread in the stream.
		if (revision == 0) {
			title = stream.readUTF();
			latitude = stream.readInt();
			longitude = stream.readInt();
			description = stream.readUTF();
			shortText = stream.readUTF();
			phoneNumber = stream.readUTF();
			imageKey = stream.readUTF();
			byte fieldCount;
			// A count of 0 keeps the existing table as it is, while a positive count replaces the
			// table with a new one.
			if ((fieldCount = stream.readByte()) > 0) {
				extraFields = new Hashtable(fieldCount);

				for (int index = 0; index < fieldCount; ++index) {
					String key = stream.readUTF();
					String value = stream.readUTF();
					extraFields.put(key, value);
				}
			}

		} else {
			resetFields();
		}
	}

	public final void onElementEnd(String event) {
		if (!event.equals("location")) {
			return;
		}

		ActionDispatcher.dispatch(this);
	}

	/**
	 * Remembers the name attribute of the open locationfield tag for onProperty. A tag without a
	 * name clears it.
	 */
	public final void onElementStart(String tag, Hashtable attributes) {
		if (tag.equals("locationfield")) {
			if (attributes.containsKey("name")) {
				currentField = (String) attributes.get("name");
			} else {
				currentField = null;
			}

		}
	}

	/**
	 * Recognised tags set their field and are also copied into extraFields under the tag name; for
	 * example, name "Cafe" sets title and stores the entry name -> Cafe. A non-numeric latitude or
	 * longitude throws NumberFormatException before anything is stored, and unknown tags are
	 * ignored.
	 */
	public final void onProperty(String tag, String value) {
		boolean store = true;
		if (tag.equals("fulldescription")) {
			description = value;
		} else if (tag.equals("shortdescription")) {
			shortText = value;
		} else if (tag.equals("latitude")) {
			latitude = Integer.parseInt(value);
		} else if (tag.equals("longitude")) {
			longitude = Integer.parseInt(value);
		} else if (tag.equals("name")) {
			title = value;
		} else if (tag.equals("phonenumber")) {
			phoneNumber = value;
		} else if (tag.equals("img")) {
			imageKey = value;
		} else if (tag.equals("locationfield")) {
			store = false;
			// The value is stored under the name taken from the most recent locationfield start
			// tag, and it is dropped when that tag had no name.
			if (currentField != null) {
				extraFields.put(currentField, value);
			}
		} else {
			store = false;
		}

		if (store) {
			extraFields.put(tag, value);
		}

	}
}
