/*
 * Reads named entries from a LookupTable store, where each entry is a ByteStream of numbered
 * blocks. Block 1 holds a UTF string whose non-emptiness counts as content. Block 2 lists UTF
 * names, and the blocks from 3 on hold the matching data. Most methods swallow exceptions and
 * return null or false. clearResource instead rethrows any failure unchecked.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class ResourceReader
// ResourceReader class
{ public static LookupTable store;
  
  public static Hashtable readTable (ByteStream in)
	{ Hashtable result = null;
    try
    { if (in != null) result = buildIndex(in);
    }
    catch (Exception x) { }
    return result;
  }
  
  public static ByteStream openResource (String name)
  { ByteStream result = null;
    try { result = store.getEntry (name, false); }
    catch (Exception x) { }
    return result;
  }
  
  public static byte[] readEntry (String name, String tag)
	// readEntry method
  { byte[] result = null;
    Hashtable index;
    Integer offset;
    ByteStream in = null;
    try
    { if ((in = store.getEntry (name, false)) != null)
      { index = buildIndex(in);
        offset = (Integer)index.get (tag);
        // The value from the index is a block number; an unknown tag yields null.
        if (offset != null) result = in.readBlock (offset);
      }
    }
    catch (Exception x) { }
    // The stream is released on success and failure alike.
    if (in != null) in.release();
    return result;
  }
  
	public static byte[] readChunk (ByteStream in, int key)
	{ byte[] result = null;
	  if (in != null)  result = in.readBlock(key);
    return result;
  }

  private static Hashtable buildIndex (ByteStream in)
    throws IOException
  // maps each entry name from block 2 to its block number, starting at 3
  { int count = in.getNumRecords() - 3 + 1;
    Hashtable result = new Hashtable (count * 10 / 7);
    byte[] data;
    // Without block 2 the table comes back empty, so readEntry returns null.
    if ((data = in.readBlock (2)) != null)
    { DataInputStream stream = new DataInputStream (new ByteArrayInputStream (data));
      for (int i = 0; i < count; i++) result.put (stream.readUTF(), new Integer (i + 3));
      stream.close();
    }
    return result;
  }
  
  public static void readInto (ByteStream in, byte[] buffer, int position)
	{ int cursor = position + 3;
	  int available = in.getNumRecords();
    int count = 0;
    while (available < cursor)
    { count = in.addRecord (null, 0, 0);
      if (count != 0) break;
      available++;
    }
    if (count == 0) count = in.setRecord (cursor, buffer, 0, buffer.length);
    if (count != 0 && count == -3) Logger.getInstance().hasError = true;
  }

  public static boolean hasContent (String name)
  { ByteStream stream = null;
    boolean result = false;
    try
    { if ((stream = store.getEntry (name, false)) != null)
      { result = checkNonEmpty (stream);
      }
    }
    catch (Exception x) { }
    if (stream != null) stream.release();
    return result;
  }

  static boolean checkNonEmpty (ByteStream stream)
  { boolean result = false;
	  try
    { byte[] data;
      // Content means that block 1 exists and its first UTF string is not empty.
      if ((data = stream.readBlock (1)) != null)
      { DataInputStream in = new DataInputStream (new ByteArrayInputStream (data));
        String value = in.readUTF();
        in.close();
        if (value.length() > 0) result = true;
      }
    }
    catch (Exception x) { }
    return result;
  }
  
  public static void clearResource (ResourceEntry resource)
	{ boolean cleared = false;
    // A resource already marked cleared is left as it is.
    if (!resource.cleared)
    { try
      { if (resource.stream.forceClose () == 0 && store.deleteStore (resource.name) == 0)
			  { resource.stream = store.getEntry (resource.name, true);
      		if (resource.stream != null)
          { resource.stream.addRecord (null, 0, 0);
            resource.stream.addRecord (null, 0, 0);
            resource.stream.addRecord(null, 0, 0);
            resource.cleared = cleared = true;
      		}
				}
		    if (!cleared) throw new Exception ("ResourceStoreManager.clearResourceRMS: RMS " + resource.name + " failed to clear");
	  	}
      catch (Throwable x)
      { throw rethrow (x);
      }
    }
  }

  // rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow (Throwable thrown)
    throws T
  { throw (T) thrown;
  }
}
