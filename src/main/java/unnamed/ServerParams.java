/*
 * Holds process-wide settings and flags as mutable static fields, plus a key-to-text lookup kept
 * in two parallel arrays, where paramCodes[i] is paired with paramValues[i]. hasParam and getParam
 * both scan paramCodes linearly and stop at the first matching key.
 */
package unnamed;

public class ServerParams {

	public static String serverAddress;
	public static String appName;
	
	public static boolean enabled = true;
	public static boolean debugMode = false;
	public static boolean connected = false;
	public static boolean loggedIn = false;
	public static boolean paused = false;
	public static int retryCount = 0;
	public static boolean ready = false;
	public static TextFont primaryBuffer;
	public static TextFont secondaryBuffer;
	public static TextFont tertiaryBuffer;
	public static TextFont quaternaryBuffer;
	public static TextFont quinaryBuffer;
	public static TextFont senaryBuffer;
	public static TextFont septenaryBuffer;
	public static boolean flushPending = false;
	public static int readOffset = 0;
	public static int writeOffset = 0;
	
	public static boolean sendEnabled = true;
	/**
	 * Evaluated once when the class is initialized, so later changes to Colors.platformType do not
	 * update it.
	 */
	public static boolean isLowEndPlatform = Colors.platformType == 0 || Colors.platformType == 1;
	public static boolean receiveEnabled = true;
	public static byte protocolVersion = 2;
	public static boolean keepAlive = true;
	public static int maxPlayers = 1;
	public static boolean compressionEnabled = true;
	public static boolean encryptionEnabled = true;
	public static boolean verbose = false;
	
	public static short[] paramCodes = null;
	public static String[] paramValues = null;

	public static int minTickRate = 0;
	public static int maxTickRate = 0;

	/**
	 * 600000 ms is ten minutes.
	 */
	public static int timeoutMillis = 600000;
	public static boolean shuttingDown = false;
	public static int logLevel = 7;
	
	/**
	 * Integer division truncates: with a referenceWidth of 240 this is 4800 / 100 = 48, while the
	 * maximum below is 2160 / 100 = 21, and OR 1 keeps 21 odd; a width of 200 gives 18, which
	 * becomes 19.
	 */
	static final int minBufferSize = 20 * ScreenMetrics.referenceWidth / 100;
	public static final int maxBufferSize = (9 * ScreenMetrics.referenceWidth / 100) | 1;

	/**
	 * Returns false when paramCodes is null or empty.
	 */
	public static boolean hasParam(short paramKey) {
		boolean found = false;

		if (paramCodes != null) {
			short index = 0;

			while (index < paramCodes.length) {
				if (paramCodes[index] == paramKey) {
					found = true;

					return found;
				}

				index++;
			}
		}

		return found;
	}

	// Returns the value stored for the key, or a placeholder text when it is missing
	public static String getParam(short paramKey) {
		String result = null;

		// The first matching code wins. If paramValues is shorter than that index, or holds null
		// there, result stays null and the placeholder is returned.
		if (paramCodes != null && paramValues != null) {
			short index = 0;

			while (index < paramCodes.length) {
				if (paramCodes[index] == paramKey) {
					if (paramValues.length > index) {
						result = paramValues[index];
					}

					break;
				}

				index++;
			}
		}

		if (result == null) {
			result = new StringBuffer().append("*** Server param + ").append(paramKey).append(" ***").toString();
		}

		return result;
	}

}
