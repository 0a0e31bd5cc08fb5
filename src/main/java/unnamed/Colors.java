package unnamed;

/**
 * Application colours (the start-up settings are AppSettings').
 */
public final class Colors {
	public static int platformType = 2;
	public static boolean enabled = true;
	// 1: background image; else bit 8 overlay strip, bits 4 and 2 shadow strip
	public static int backdropFlags = 0;
	// 0: splash dots at the top, else at the bottom
	public static int layout = 0;
	public static int background = 16777215;
	public static int text = 2833217;
	public static int highlight = 11844799;
	public static int highlightText = 4477012;
	public static int frame = 4477012;
	public static int light = 16777215;
	public static int caption = 16777215;
}
