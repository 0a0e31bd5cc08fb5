package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base for self-serializing records. Subclasses give a type id, a version and the body writer.
 */
public abstract class BinaryRecord extends Message {
   public boolean dirty = false;

   public abstract byte getTypeId();

   public abstract byte getVersion();

   /**
    * Writes an optional block to the stream. By default nothing is written
    * and false is returned.
    */
   public boolean writeOptional(final DataOutputStream out) throws IOException {
      return false;
   }

   public abstract void writeBody(final DataOutputStream out) throws IOException;

   public final byte getType() {
      return getTypeId();
   }

   public void write(final DataOutputStream out) throws IOException {
      out.writeByte(getVersion());
      writeBody(out);
   }
}
