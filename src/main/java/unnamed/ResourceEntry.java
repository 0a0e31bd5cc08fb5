package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One resource set in its store (ResourceReader.store): block 1 holds its version, block 2 its file
 * names, and file i is block i + 3.
 */
public final class ResourceEntry {
  public String name;
  public ByteStream stream;
  public boolean cleared;
  public String value;
  public String[] names = new String[0];
  public int count;

  public ResourceEntry(String name) {
    this(name, true);
  }

  public ResourceEntry(String name, boolean open) {
    this.name = name;
    if (open && (stream = ResourceReader.store.getEntry(name, true)) != null && ResourceReader.checkNonEmpty(stream)) {
      try {
        value = new DataInputStream(new ByteArrayInputStream(stream.readBlock(1))).readUTF();
        Hashtable index = ResourceReader.readTable(stream);
        names = new String[index.size()];
        for (Enumeration e = index.keys(); e.hasMoreElements(); count++) {
          String file = (String) e.nextElement();
          names[((Integer) index.get(file)).intValue() - 3] = file;
        }
      } catch (Exception e) {
        value = null;
      }
    }
  }

  public final void put(String file, byte[] data) {
    put(file, data, count);
  }

  public final void put(String file, byte[] data, int index) {
    if (index >= names.length) {
      String[] old = names;
      names = new String[index + 1];
      System.arraycopy(old, 0, names, 0, count);
    }
    names[index] = file;
    if (index >= count) {
      count = index + 1;
    }
    ResourceReader.readInto(stream, data, index);
  }

  /**
   * Writes the version and names of a cleared set that got its files, and closes the store. False
   * when a cleared set got none or a write fails.
   */
  public final boolean commit(boolean loaded) {
    boolean ok = !cleared || loaded;
    if (cleared && loaded) {
      try {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(value);
        ok = stream.setRecord(1, bytes.toByteArray(), 0, bytes.size()) == 0;
        bytes.reset();
        for (int i = 0; i < count; i++) {
          out.writeUTF(names[i] == null ? "" : names[i]);
        }
        ok = stream.setRecord(2, bytes.toByteArray(), 0, bytes.size()) == 0 && ok;
      } catch (Exception e) {
        ok = false;
      }
    }
    stream.release();
    return ok;
  }
}
