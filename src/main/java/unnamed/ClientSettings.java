package unnamed;

/**
 * Holds application configuration values as static fields:
 * preferences, fonts, server parameters and screen dimensions.
 */
public final class ClientSettings {

	/** The current selected server name */
	public static String serverName;

	/** Automatic application update: on/off */
	public static boolean autoUpdate = true;

	/** Verbose mode: on/off */
	public static boolean verbose = false;

	/** Trial mode: on/off */
	public static boolean trialMode = false;

	/** Secure mode: on/off */
	public static boolean secureMode = false;

	/** Offline mode: on/off */
	public static boolean offline = false;

	/** Connectivity retry counter */
	public static int connectRetries = 0;

	/** Alert notification system: on/off */
	public static boolean notifyEnabled = false;

	/** Primary GUI font */
	public static TextMeasurer primaryFont;

	/** Secondary GUI font */
	public static TextMeasurer secondaryFont;

	/** Title GUI font */
	public static TextMeasurer titleFont;

	/** Small GUI size fonts */
	public static TextMeasurer smallFont;

	/** GUI body font */
	public static TextMeasurer bodyFont;

	/** Bold GUI font */
	public static TextMeasurer boldFont;

	/** Symbol font */
	public static TextMeasurer symbolFont;

	/** Reconnection: on/off */
	public static boolean reconnecting = false;

	/** Retry counter */
	public static int retryCount = 0;

	/** Last error code */
	public static int lastErrorCode = 0;

	/** Help on/off */
	public static boolean showHints = true;

	/** Right to left text: on/off */
	public static boolean rightToLeft = (AppSettings.lineWidth == 0 || AppSettings.lineWidth == 1);

	/** Fast scrolling: on/off */
	public static boolean fastScroll = true;

	/** Selected protocol version */
	public static byte protocolVersion = 2;

	/** Vibration mode: on/off */
	public static boolean vibrate = true;

	/** Text scale preference */
	public static int textScale = 1;

	/** Sounds: on/off */
	public static boolean sounds = true;

	/** Animations: on/off */
	public static boolean animations = true;

	/** Debug log: on/off */
	public static boolean debugLog = false;

	/** Server parameter keys and their values */
	public static short[] serverParamKeys = null;
    /**
     * Values match serverParamKeys by position. This array may be shorter than the keys array.
     */
    public static String[] serverParamValues = null;

	/** Screen width */
	public static int screenWidth = 0;

	/** Screen height */
	public static int screenHeight = 0;

	/** Sync interval */
	public static int syncIntervalMs = 600000;

	/** Wide layout mode: on/off */
	public static boolean wideLayout = false;

	/** List padding, in percent of the display size */
	public static int listPadding = 7;

	/**
	 * Example: with ScreenMetrics.referenceWidth 240 this is 48 pixels.
	 */
	static final int menuRowHeight = 20 * ScreenMetrics.referenceWidth / 100;

	/**
	 * Linear scan; returns false when no keys are set.
	 */
	public static boolean hasServerParam(short key) {
		boolean exists = false;

		if (serverParamKeys != null) {
			for (short i = 0; i < serverParamKeys.length; i++) {
				if (serverParamKeys[i] == key) {
					exists = true;
					break;
				}
			}
		}
		return exists;
	}

	/**
	 * Never returns null. A missing key gives placeholder text instead, e.g. key 12 gives "***
	 * Server param + 12 ***".
	 */
	public static String getServerParam(short key) {
		String param = null;

		if ((serverParamKeys != null) && (serverParamValues != null)) {
			for (short i = 0; i < serverParamKeys.length; i++) {
				if (serverParamKeys[i] == key) {
					// A key with no value at its position also falls through to the placeholder.
					if (serverParamValues.length > i) {
						param = serverParamValues[i];
					}
					break;
				}
			}
		}
		if (param == null) {
			param = "*** Server param " + '+' + " " + key + " " + '*' + '*' + '*';
		}
		return param;
	}
}
