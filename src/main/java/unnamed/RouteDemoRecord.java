/*
 * Record of type 14, version 9. writeBody writes routeId, stepCount, mode and flags, while
 * priority and locked are not written. writeOptional writes a fixed sample block with two route
 * texts and three numbered event texts, ignoring the record's fields.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class RouteDemoRecord extends BinaryRecord
// RouteDemoRecord class
// encodes a simplified route
{ public short routeId;
  public short stepCount;
  public byte mode;
  public byte flags;
  public byte priority;
	public boolean locked;
	
  /**
   * locked starts false; the other fields keep their zero defaults.
   */
  public RouteDemoRecord()
  { this.locked = false;
  }
	
	public final void writeBody (DataOutputStream out)
    throws IOException
	// writeBody method
	// writes RouteDemoRecord to DataOutputStream
  { out.writeShort (this.routeId);
    out.writeShort (this.stepCount);
    out.writeByte (this.mode);
    out.writeByte (this.flags);
  }

  public final byte getTypeId() { return 14; }
  public final byte getVersion() { return 9; }

  public final boolean writeOptional (DataOutputStream out)
		throws IOException
	// writeOptional method
	// writes test-data to DataOutputStream
  { out.writeByte (33);
    // The second value is computed as 10 * 3, so 30 is written.
    out.writeInt (10 * 3);
    // row 1
    out.writeShort (0);
    out.writeInt (20);
    out.writeInt (300);
    out.writeByte (2);
    out.writeByte (0);
    out.writeByte (0);
    out.writeInt (0);
    out.writeUTF ("Route A: 50 Km, 20 Min, no traffic events on route");
    // row 2
    out.writeByte (1);
    out.writeShort (0);
    out.writeByte (1);
    out.writeByte (1);
    out.writeInt (1);
    out.writeUTF ("Route B: 40 Km, 30 Min, 3 traffic events on route");
    out.writeByte (0);
    out.writeShort (3);
    // Writes three rows, each a byte 3 followed by "Traffic event # 0", "# 1" or "# 2".
    for (int i = 0; i < 3; i++)
    { out.writeByte (3);
      out.writeUTF ("Traffic event # " + i);
    }
    // Always returns false.
    return false;
  }
}
