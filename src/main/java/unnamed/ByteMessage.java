/*
 * Record with type id 22 and version 0. Its body is the single byte held in value, which defaults
 * to -1.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ByteMessage
        extends BinaryRecord {
    private byte type = 22;
    public byte value = -1;

    public final byte getTypeId() {
        return this.type;
    }

    public final byte getVersion() {
        return 0;
    }

    public final void writeBody(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(this.value);
    }
}
