/*
 * Record holding a profile: an id, address and contact strings, up to nine named flags, mode,
 * extra, kind, an int code list, labels and named entries. writeBody writes them in a fixed order,
 * with a count before each repeated group. getTypeId and getVersion return 8 and 15.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfileRecord extends BinaryRecord
// ProfileRecord class
{ public long id;
  public String name, street, city, region, postcode, phone;
  public String email, remark;

  /**
   * Only the first flagCount slots are written, so flagCount must stay at 9 or below.
   */
  public byte[] flags = new byte [9];
  public String[] flagNames = new String [9];
  public int flagCount = 0;

  public byte mode = 1;
  public byte kind;
  public String extra = "";

  public int[] codes;

  public byte labelCount = 0;
  public byte[] labelIds;
  public String[] labels;

  public byte entryCount;
  /**
   * The entry arrays are not allocated here and must be set before writeBody whenever entryCount
   * is above 0.
   */
  public short[] entryIds;
  public String[] entryNames;

	public ProfileRecord ()
	{ this.remark = "";
    this.labelIds = new byte [10];
    this.labels = new String [10];
	}

  public final void writeBody (DataOutputStream out)
    throws IOException
	{ int i;
    out.writeLong (this.id);
    // writeUTF throws NullPointerException on null, so every string written without a null check
    // must be set first.
    out.writeUTF (this.name);
    out.writeUTF (this.street);
    out.writeUTF (this.city);
    out.writeUTF (this.region);
    out.writeUTF (this.postcode);
    // Only phone is guarded: null is written as an empty string.
    out.writeUTF (this.phone == null ? "" : this.phone);
    out.writeUTF (this.email);
    out.writeUTF (this.remark);
    // The global Config2.revision is written, not a field of this record.
    out.writeInt (Config2.revision);
    out.writeByte (this.flagCount);
    for (i = 0; i < this.flagCount; i++)
    { out.writeByte (this.flags [i]);
      out.writeUTF (this.flagNames [i]);
    }
    out.writeByte (this.mode);
    out.writeUTF (this.extra);
    out.writeByte (this.kind);

    // A null codes array and an empty one both produce a count of 0.
    if (this.codes != null)
	  { int j = this.codes.length;
      out.writeInt (j);
 	    for (int k = 0; k < j; k++) out.writeInt (this.codes [k]);
	  }
	  else out.writeInt (0);

    out.writeByte (this.labelCount);
    for (i = 0; i < this.labelCount; i++)
    { out.writeByte (this.labelIds [i]);
      out.writeUTF (this.labels [i]);
    }

    // entryCount is a byte but is written as a short, while labelCount is written as a byte.
    out.writeShort (this.entryCount);
    for (i = 0; i < this.entryCount; i++)
    { out.writeShort (this.entryIds [i]);
      out.writeUTF (this.entryNames [i]);
    }
  }

  public final byte getTypeId()
  { return 8; }
  
  public final byte getVersion()
  { return 15; }
  
}
