package unnamed;

/**
 * The GPS source in use, by name (the JAD's settings it once held are Defaults').
 */
public final class GpsSource {
	public static String name;

	// Forgets the source in use
	public static void reset() {
		name = null;
	}

	public static char[] getName() {
		return name == null ? new char[0] : name.toCharArray();
	}
}
