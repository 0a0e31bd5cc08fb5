/*
 * Holds the application's global settings as mutable static fields that any class reads or changes
 * directly, without an instance. Defaults are set once, when the class is first initialized: the
 * touch, soft-key, full-screen and sound switches are copied from PlatformFlags, the language list
 * comes from LanguageCodes, and every other value is a fixed literal. No locking or change
 * notification exists here, so a caller sees whatever value was last assigned.
 */
package unnamed;

public class AppSettings {
	/**
	 * debugMode gets its value only from this initializer, because the static block below never
	 * assigns it.
	 */
	public static boolean debugMode = true;
	public static boolean showHints = true;
	public static boolean showGrid = true;
	/**
	 * Fields without an initializer start as false, 0 or null and then take their defaults from
	 * the static block below.
	 */
	public static boolean useSoftKeys;
	public static boolean useTouch;
	public static boolean useFullScreen;
	public static boolean useSound;
	public static boolean showIcons;
	public static boolean showLabels;
	public static boolean showShortcuts;
	public static boolean showBorders;
	public static boolean showStatus;
	public static boolean showHeaders;
	public static boolean showFooters;
	public static boolean enableCache;
	public static boolean enableLog;
	public static boolean serverBySmsc;
	public static boolean enableAnimation;
	public static boolean enableVibrate;
	public static boolean enableNotify;
	public static boolean enableAutoLoad;
	public static boolean enableCompact;
	public static String baseUrl;
	public static String countryCode;
	public static String localeCode;
	public static String secondLocaleCode;
	public static int pageSize;
	public static byte sortMode;
	public static byte viewMode;
	public static int startIndex;
	/**
	 * server, serverFr and serverUk are not set in the static block, so they stay null unless
	 * other code assigns them.
	 */
	public static String server;
	public static byte version;
	public static String[] languages;
	public static int listMode;
	public static String serverFr;
	public static String serverUk;
	public static int colorBorder;
	public static int colorText;
	public static int lineWidth;
	public static int colorBackground;
	public static int colorHeader;
	public static int colorFooter;
	public static int colorLink;
	public static int colorActive;
	public static int colorInactive;
	public static int colorHighlight;
	public static int colorNormal;
	public static int colorSelected;
	public static int colorDisabled;
	public static int colorAccent;
	public static int colorWarning;
	public static int colorSuccess;
	public static int colorInfo;
	public static int colorLight;
	public static int colorMark;
	public static int colorShadow;
	public static int colorPanel;
	public static int colorCaption;
	public static int colorFrame;
	public static int fontSize;
	public static int colorOverlay;
	public static int colorSeparator;
	public static int colorGlow;
	public static int colorTitle;
	public static String languageName;
	public static String secondLanguageName;
	public static boolean allowRotate;
	public static boolean localeBySmsc;
	public static int colorMenu;
	public static boolean allowScroll;
	public static boolean allowSearch;
	public static boolean allowFilter;
	public static boolean allowSort;
	public static boolean allowEdit;
	public static boolean allowShare;
	public static boolean allowExport;
	public static boolean forceOffline;

	static {
		// The static block runs after the field initializers above, in textual order, so showHints
		// and showGrid are assigned true a second time.
		showHints = true;
		showGrid = true;
		// The platform values are copied once, at class initialization, so a later change to
		// PlatformFlags does not reach these copies.
		useSoftKeys = PlatformFlags.softKeys;
		useTouch = PlatformFlags.touch;
		useFullScreen = PlatformFlags.fullScreen;
		useSound = PlatformFlags.sound;
		showIcons = true;
		showLabels = true;
		showShortcuts = true;
		showBorders = true;
		showStatus = true;
		showHeaders = true;
		showFooters = true;
		enableCache = true;
		enableLog = true;
		serverBySmsc = true;
		enableAnimation = true;
		enableVibrate = true;
		enableNotify = true;
		enableAutoLoad = true;
		enableCompact = true;
		baseUrl = "base";
		// The defaults describe UK English, matching languageName below; the second locale code
		// and its display name both start empty.
		countryCode = "GB--";
		localeCode = "enuk";
		secondLocaleCode = "";
		pageSize = 1;
		sortMode = 0;
		viewMode = 1;
		startIndex = 0;
		version = 1;
		// This assigns a reference to the same array as LanguageCodes.codes, not a copy, so an
		// element changed through either name is seen through both.
		languages = LanguageCodes.codes;
		listMode = 1;
		// Colours are packed RGB ints that widgets pass to Graphics.setColor, as ImageLabelItem
		// does. Many roles start with the same value but are separate fields, so each can be
		// changed alone.
		colorBorder = 4477012;
		colorText = 16777215;
		lineWidth = 2;
		colorBackground = 16777215;
		colorHeader = 4477012;
		colorFooter = 14082275;
		colorLink = 2833217;
		colorActive = 2833217;
		colorInactive = 2833217;
		colorHighlight = 11844799;
		colorNormal = 4477012;
		colorSelected = 4477012;
		colorDisabled = 13884124;
		colorAccent = 16759076;
		colorWarning = 16759076;
		colorSuccess = 10357518;
		colorInfo = 2833217;
		colorLight = 16777215;
		colorMark = 16759076;
		colorShadow = 2833217;
		colorPanel = 4477012;
		colorCaption = 16777215;
		colorFrame = 4477012;
		fontSize = 1;
		colorOverlay = 16777215;
		colorSeparator = 14082275;
		colorGlow = 4477012;
		colorTitle = 2833217;
		languageName = "English (UK)";
		secondLanguageName = "";
		allowRotate = true;
		localeBySmsc = true;
		colorMenu = 4477012;
		allowScroll = true;
		allowSearch = true;
		allowFilter = true;
		allowSort = true;
		allowEdit = true;
		allowShare = true;
		allowExport = true;
		// forceOffline is the only boolean setting that this block sets to false.
		forceOffline = false;
	}
}
