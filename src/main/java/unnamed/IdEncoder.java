package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The sound table (/s/sound.bin of the sounds set): a short count, then that many entry names. A
 * sound's id is its place in the table.
 */
public final class IdEncoder {
  private static String[] names = new String[0];

  public static void update(byte[] data) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    String[] table = new String[in.readShort()];
    for (int i = 0; i < table.length; i++) {
      table[i] = in.readUTF();
    }
    names = table;
  }

  /**
   * The number of sounds in the table.
   */
  public static int count() {
    return names.length;
  }

  public static int indexOf(String name) {
    for (int i = 0; i < names.length; i++) {
      if (names[i].equals(name)) {
        return i;
      }
    }
    return -1;
  }
}
