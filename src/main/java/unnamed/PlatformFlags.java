package unnamed;

/**
 * What the device offers, as AppSettings copies it at start: soft keys, touch, full screen, sound.
 */
public final class PlatformFlags {
	public static boolean softKeys;
	public static boolean touch;
	public static boolean fullScreen;
	public static boolean sound;
}
