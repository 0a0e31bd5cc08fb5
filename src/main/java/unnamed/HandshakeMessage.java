/*
 * Builds the handshake request that carries a client's identity and its list of resource entries,
 * and writes it in a fixed binary order. The constructor keeps its own copies of the entries, so
 * the caller can change its array later without altering what is sent. deviceId, locale, platform
 * and model are public and must be set to non-null strings before write, because
 * DataOutputStream.writeUTF throws on null.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class HandshakeMessage extends Message {
  private byte version = 2;
  private ResourceEntry[] entries;
  public String deviceId;
  public String locale;
  public String platform;
  public String model;

  public HandshakeMessage(ResourceEntry[] e) {
    // Each copy gets a new names array, but the name strings are shared, which is harmless since
    // strings are immutable.
    entries = new ResourceEntry[e.length];
    for (int i = 0; i < e.length; i++) {
      ResourceEntry src = e[i];
      ResourceEntry dup = new ResourceEntry(src.name, false);
      dup.value = src.value;
      dup.names = new String[src.names.length];
      System.arraycopy(src.names, 0, dup.names, 0, src.names.length);
      dup.count = src.count;
      entries[i] = dup;
    }
  }

  /**
   * Field order is version, four strings, build number, a short entry count, then each entry's
   * name and value. A null value is written as an empty string. Version 2 adds a zero short after
   * each entry.
   */
  public final void write(DataOutputStream out) throws IOException {
    out.writeByte(version);
    out.writeUTF(deviceId);
    out.writeUTF(locale);
    out.writeUTF(platform);
    out.writeUTF(model);
    out.writeInt(AppInfo.buildNumber);
    out.writeShort(entries.length);
    for (int i = 0; i < entries.length; i++) {
      out.writeUTF(entries[i].name);
      out.writeUTF(entries[i].value == null ? "" : entries[i].value);
      if (version == 2) {
        out.writeShort(0);
      }
    }
  }

  public final byte getType() {
    return 11;
  }

  public final byte getPriority() {
    return 3;
  }
}
