package unnamed;

/**
 * The guidance's user settings: guidance on, night colours, sound, re-centring on the position,
 * and the menu row last chosen; settingsDirty marks them changed.
 */
public final class UserSettings {
	public static boolean navEnabled = true;
	public static boolean nightMode;
	public static boolean soundOn = true;
	public static boolean autoRecenter = true;
	public static boolean settingsDirty;
	public static int menuIndex;

	public static void setMenuIndex(int index) {
		menuIndex = index;
	}

	public final void setAutoRecenter(boolean on) {
		autoRecenter = on;
	}
}
