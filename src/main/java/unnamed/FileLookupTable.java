/*
 * Opens, shares, deletes and lists record stores that are kept on disk as file pairs under
 * basePath. getEntry reuses an open store by raising its open count; otherwise it opens a new
 * store and records it under its key. unregister drops a key, so the next getEntry opens that
 * store again and deleteStore can delete it. getKeys finds keys by listing the directory's .mta
 * files.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Record stores kept as files (FileRecordStore) under basePath; it keeps the open ones, so a second
 * getEntry shares the store.
 */
public final class FileLookupTable implements LookupTable {
  public String basePath;
  private Hashtable open = new Hashtable();

  public FileLookupTable(String basePath) {
    this.basePath = basePath;
  }

  public final synchronized ByteStream getEntry(String key, boolean create) {
    FileRecordStore store = (FileRecordStore) open.get(key);
    if (store != null) {
      // Reusing a store raises its count instead of opening the files a second time.
      store.openCount++;
      return store;
    }
    store = new FileRecordStore();
    try {
      store.open(key, create, this);
    } catch (Exception e) {
      return null;
    }
    // The store is recorded only after open succeeds, so a failed open returns null and leaves no
    // entry behind.
    open.put(key, store);
    return store;
  }

  /**
   * Once the key is removed, deleteStore accepts it and getEntry builds a new store for it.
   */
  final synchronized void unregister(String key) {
    open.remove(key);
  }

  /**
   * Deletes a closed store: 0 when done, -2 when it is open or deleting fails.
   */
  public final synchronized int deleteStore(String key) {
    if (open.containsKey(key)) {
      return -2;
    }
    try {
      // Each store is a .mta and .bin pair, and delete skips a file that does not exist, so
      // deleting an absent key still returns 0.
      delete(key + ".mta");
      delete(key + ".bin");
      return 0;
    } catch (IOException e) {
      return -2;
    }
  }

  private void delete(String file) throws IOException {
    FileConnection c = (FileConnection) Connector.open(basePath + file, Connector.READ_WRITE);
    if (c.exists()) {
      c.delete();
    }
    c.close();
  }

  public final String[] getKeys() {
    Vector keys = new Vector();
    try {
      FileConnection dir = (FileConnection) Connector.open(basePath, Connector.READ);
      // Each .mta file gives one key, its name without the four-character extension: "notes.mta"
      // gives "notes". Hidden files are included.
      for (Enumeration e = dir.list("*.mta", true); e.hasMoreElements(); ) {
        String file = (String) e.nextElement();
        keys.addElement(file.substring(0, file.length() - 4));
      }
      dir.close();
    } catch (IOException e) {
    }
    // If the directory cannot be read, the result holds only the keys found so far, possibly none.
    String[] result = new String[keys.size()];
    keys.copyInto(result);
    return result;
  }

  /**
   * Gives the key's position in the getKeys listing, or -1 if it is absent; the directory is
   * listed again on every call.
   */
  public final int findIndex(String key) {
    String[] keys = getKeys();
    for (int i = 0; i < keys.length; i++) {
      if (keys[i].equals(key)) {
        return i;
      }
    }
    return -1;
  }
}
