package unnamed;

/**
 * Settings from the JAD (version, build, radii, resource number), the launch and device keys, and
 * the name of the GPS source in use.
 */
public final class GpsSource {
	public static String appVersion = "";
	public static String softwareVersion = "";
	public static String buildNumber = "";
	public static Integer loggerLevel;
	public static int corridorRadius;
	public static int originRadius;
	public static int destinationRadius;
	public static String resourceNumber;
	public static String launchKey;
	public static boolean launchKeySet = false;
	public static String deviceKey;
	public static String name;

	// Forgets the source in use
	public static void reset() {
		name = null;
	}

	public static char[] getName() {
		return name == null ? new char[0] : name.toCharArray();
	}
}
