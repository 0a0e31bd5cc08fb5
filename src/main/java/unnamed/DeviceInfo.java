package unnamed;

/**
 * What the directions screen asks of the device: a large screen (VGA and up).
 */
public final class DeviceInfo {
	public static boolean hasLargeScreen;
}
