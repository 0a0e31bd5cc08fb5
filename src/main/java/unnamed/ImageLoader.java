package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images from the JAR; null when the resource is missing or cannot be decoded.
 */
public final class ImageLoader {
	private static Hashtable cache = new Hashtable();

	public static Image load(String path) {
		return load(path, false);
	}

	// cached keeps the image for later calls with the same path
	public static Image load(String path, boolean cached) {
		Image img = (Image) cache.get(path);
		if (img == null) {
			try {
				img = Image.createImage(path);
				if (cached) cache.put(path, img);
			} catch (Exception e) {
			}
		}
		return img;
	}
}
