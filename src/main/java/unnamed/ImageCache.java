/*
 * Loads images by URL through a shared static Task loader, checking a static Hashtable first.
 * setLoader must run before getImage or openStream. Without a loader, getImage returns null, and
 * openStream calls open on a null reference. clear swaps in a fresh table.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache
// ImageCache class
{ private static Hashtable cache = new Hashtable ();
  private static Task loader = null;

  public static final void setLoader (Task task)
  // setLoader method
  { loader = task;
  }

  public static final Image getImage (String url)
  // getImage method
  { return loadImage (url, false);
  }

  public static final InputStream openStream (String url)
  // openStream method
  { return loader.open (url);
  }

  /**
   * Returns null when the URL or the loader is null, or when opening or decoding fails; the silent
   * flag is not read.
   */
  private static final Image loadImage (String url, boolean silent)
  { InputStream in = null;
    Image result;
    if (url != null && loader != null)
    { result = (Image) cache.get (url);
      if (result == null)
      { try 
        { in = loader.open (url);
          result = Image.createImage (in);
          in.close ();
        }
        catch (Exception x)
        { // The stream is closed after a failed decode too.
          try { if (in != null) in.close (); }
          catch (Exception e) { }
        }
      }
      return result;
    }
    else return null;
  }

  public static final void clear ()
	{ cache = new Hashtable ();
  }
}
