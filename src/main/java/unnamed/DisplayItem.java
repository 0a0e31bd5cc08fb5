/*
 * Abstract base for displayable items that hold a set of text fields and six integer fields, with
 * Integer.MIN_VALUE marking an integer that has no value. The constructor fills defaults through
 * resetFields, except for kind 13. Subclasses supply the icon, the built text, equality and
 * copying. getLabel uses the explicit text when one is set and otherwise builds it. writeFields
 * and readFrom use the same field order, except that writeFields begins with the kind byte and
 * readFrom starts at the title.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public abstract class DisplayItem
{ public static StringBuffer buffer;

  public byte kind;
  public byte state;
  public String title;
  public String subtitle;
  public String description;
  public String iconName;
  public String shortText;
  public String longText;
  public String summary;
  public int latitude;
  public int longitude;
  public int tertiary;
  public int quaternary;
  public int quinary;
  public int senary;
  public String text;

  public byte priority;
  public boolean visible;
  
  static
  { DisplayItem.buffer = new StringBuffer(50);
  }

  public DisplayItem(byte kind)
  { 
  	this.kind = kind;
    this.state = 0;
    // Kind 13 skips the reset, so its string fields stay null and its integers zero until they are
    // assigned or read from a stream.
    if (kind != 13) this.resetFields();
    // Kinds 11, 12 and 16 start hidden, overriding the true that resetFields sets. Kind 13 also
    // starts hidden, because visible keeps its default of false.
    if (kind == 11 || kind == 12 || kind == 16) this.visible = false;
  }

  /**
   * Copies every field except state onto the given object and returns that same object.
   */
  public final DisplayItem copyInto (DisplayItem copy)
  { copy.kind = this.kind;
    copy.title = this.title;
    copy.subtitle = this.subtitle;
    copy.description = this.description;
    copy.iconName = this.iconName;
    copy.shortText = this.shortText;
    copy.longText = this.longText;
    copy.summary = this.summary;
    copy.latitude = this.latitude;
    copy.longitude = this.longitude;
    copy.tertiary = this.tertiary;
    copy.quaternary = this.quaternary;
    copy.quinary = this.quinary;
    copy.senary = this.senary;
    copy.priority = this.priority;
    copy.visible = this.visible;
    copy.text = this.text;
    return copy;
  }

	public void resetFields()
	{ this.title = "";
    this.subtitle = "";
    this.description = "";
    this.iconName = "";
    this.shortText = "";
    this.longText = "";
    this.summary = "";
    this.text = "";
    // MIN_VALUE marks "no value", so that a real 0 coordinate or number can be told apart from an
    // unset one.
    this.latitude = Integer.MIN_VALUE;
    this.longitude = Integer.MIN_VALUE;
    this.tertiary = Integer.MIN_VALUE;
    this.quaternary = Integer.MIN_VALUE;
    this.quinary = Integer.MIN_VALUE;
    this.senary = Integer.MIN_VALUE;
    this.priority = 2;
    this.visible = true;
  }

  public abstract Image getIcon(boolean unused);
  public abstract String buildText(boolean shallow);

  public String getLabel (boolean shallow)
  { if (this.text.length() > 0) return this.text;
    return buildText(shallow);
  }
  
  public String getSubtitle() { return ""; }
  public String getHint() { return ""; }
  public abstract boolean isSameAs(DisplayItem other);
  public abstract DisplayItem copy();
  public String toString() { return buildText (true); }

	/**
	 * The order mirrors writeFields after its kind byte: longitude comes before latitude, and text
	 * and visible are present only when full is set. formatVersion is not read.
	 */
	public void readFrom (DataInputStream in, boolean full, int formatVersion)
		throws IOException
  { this.title = in.readUTF();
    this.subtitle = in.readUTF();
    this.description = in.readUTF();
    this.iconName = in.readUTF();
    this.shortText = in.readUTF();
    this.longText = in.readUTF();
    this.summary = in.readUTF();
    this.longitude = in.readInt();
    this.latitude = in.readInt();
    if (full) this.text = in.readUTF();
    this.tertiary = in.readInt();
    this.quaternary = in.readInt();
    this.quinary = in.readInt();
    this.senary = in.readInt();
    this.priority = in.readByte();
    if (full) this.visible = in.readBoolean();
	}

	public final void writeTo (DataOutputStream out, boolean compatible)
		throws IOException
  { this.writeFields (out, compatible, false);
  }
  
  public void writeFields (DataOutputStream out, boolean display, boolean unused)
    throws IOException
  { out.writeByte (this.kind);
    out.writeUTF (this.title);
    out.writeUTF (this.subtitle);
    out.writeUTF (this.description);
    out.writeUTF (this.iconName);
    out.writeUTF (this.shortText);
    out.writeUTF (this.longText);
    out.writeUTF (this.summary);
    out.writeInt (this.longitude);
    out.writeInt (this.latitude);
    if (display) out.writeUTF (this.text);
    out.writeInt (this.tertiary);
    out.writeInt (this.quaternary);
    out.writeInt (this.quinary);
    out.writeInt (this.senary);
    out.writeByte (this.priority);
    if (display) out.writeBoolean (this.visible);
	}
}
