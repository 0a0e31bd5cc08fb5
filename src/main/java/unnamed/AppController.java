package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The program's controller: made by SamsungTouch.initApplication, it holds the storage, canvas,
 * timers and server, decides whether the first-run set-up is due and opens the screens.
 */
public final class AppController extends DirectionsController implements GameContext, ScreenHost {
	/**
	 * The four resource sets the program runs on.
	 */
	static final String[] SETS = {"images", "sounds", "countries", "poi"};

	public final AppContext context = this;
	public final ServerAddress server;
	public EventDispatcher eventDispatcher;
	public Cache cache;
	public Preferences preferences;
	public boolean needsSetup;
	public boolean closing;

	public AppController(BaseMidlet midlet, String appName) {
		platform = midlet;
		ServerParams.appName = appName;
		logger = Logger.getInstance();
		index = new Index();
		server = new ServerAddress(Defaults.serverUrl);
		ResourceIds.platform = midlet.getAppId();
		ResourceIds.deviceId = midlet.getDeviceName();
		ResourceReader.store = midlet.getResourceStores();
	}

	/**
	 * True while a resource set is neither bundled in the JAR nor stored from a download.
	 */
	public final boolean checkNeedsSetup() {
		boolean missing = false;
		for (int i = 0; i < SETS.length; i++) {
			if (getClass().getResourceAsStream("/" + SETS[i] + ".ver") != null || ResourceReader.hasContent(SETS[i])) index.markPresent(SETS[i]);
			else missing = true;
		}
		return missing;
	}

	/**
	 * Opens the program's first screen, the map.
	 */
	public final void start() {
		showScreen(Screens.MAP);
		previousScreen = null; startGps();
	}

	// ScreenHost: the soft keys' exit (-97, -99) and back (-98)
	public final void navigate() {
		exit();
	}

	public final void navigate(boolean back) {
		if (back) { if (!cancelProgress()) showPreviousScreen(); }
		else exit();
	}

	// GameContext

	public final void showMessage(String title, String text, int type) {
		platform.showMessage(title, text, type);
	}

	public final void showMessage(String title, String text, int first, int second) {
		platform.showMessage(title, text, first);
	}

	public final void setBusy(boolean busy) {
		canvas.setBusy(busy);
	}

	public final void setEnabled(boolean enabled) {
		canvas.setEnabled(enabled);
	}

	public final LookupTable getRmsStores() {
		return platform.getRmsStores();
	}

	public final LookupTable getResourceStores() {
		return platform.getResourceStores();
	}

	public final EventBus getEventBus() {
		return eventDispatcher;
	}

	public final boolean isPresent(String name) {
		return index.isPresent(name);
	}

	public final Image loadIcon(int id, Hashtable cache, boolean night) {
		return loadIcon(id);
	}

	public final Image getImage(int id) {
		return loadIcon(id);
	}

	public final InputStream openStream(int id) {
		return getClass().getResourceAsStream("/" + id);
	}

	public final boolean supportsTouch() {
		return canvas.hasPointerEvents();
	}

	public final void exit() {
		close(true);
	}

	/**
	 * Ends the program's work: saves what changed, stops the canvas and, with exit, the MIDlet.
	 */
	public final void close(boolean exit) {
		if (closing) return;
		closing = true;
		flush();
		canvas.stopRunning();
		if (exit) platform.exitApp();
	}

	public final void flush() {
		Defaults.save(); SmsInbox.saveCache();
	}

	public final void cancel(int id) {
		Object screen = getScreen(id);
		if (screen instanceof CancelListener) ((CancelListener) screen).cancelDownload(true);
	}

	/**
	 * After a language set-up: a cancelled one returns to the list; otherwise the program starts
	 * once no set is missing.
	 */
	public final void finishLanguageSwitch(boolean restart) {
		if (restart) showScreen(214);
		else if (!(needsSetup = checkNeedsSetup())) start();
	}

	// GameContext: the members below that only return or do nothing have no caller in the build.

	public final boolean checkFlag(int id) {
		return false;
	}

	public final boolean checkOption(int id) {
		return false;
	}

	public final boolean checkSetting(int id) {
		return false;
	}

	public final boolean checkCapability(int id) {
		return false;
	}

	public final Playable getPlayable(int id) {
		return null;
	}

	public final Playable createCommand(int id, Content content) {
		return new ViewCommand(this, id, content);
	}

	public final Playable getPlayable(String name, Content content, boolean flag) {
		return null;
	}

	public final void remove(int id) {
	}

	public final void put(int id, Content content) {
	}

	public final void register(Playable playable) {
		playable.start();
	}

	public final void show(Page page, String text) {
		setBusy(true);
	}

	public final void show(Page page, String text, boolean flag) {
	}

	public final void select(int first, int second) {
	}

	public final void open(String name, StateListener listener, boolean flag1, short first, short second, boolean flag2) {
	}

	public final void open(String name, StateListener listener, boolean flag, short first, short second, TextFont font) {
	}

	public final void showMessages(String title, String[] choices, int type) {
		queueTexts(choices);
	}

	public final void postText(int id, String text) {
	}

	public final void display(DisplayItem item, RouteView view) {
	}

	// An item opened for reading: its title, text and description under its icon, on the image screen
	public final void display(DisplayItem item, String title, Image image, String text, String extra, RouteView view) {
		ImageContent page = (ImageContent) getScreen(Screens.IMAGE);
		page.image = image;
		page.text = title + "\n" + text + (item.description == null ? "" : "\n" + item.description);
		showScreen(Screens.IMAGE);
	}

	public final void init() {
	}

	public final boolean isAllowed(boolean flag) {
		return false;
	}

	public final boolean checkSystem(boolean flag) {
		return false;
	}

	public final void shutdown() {
	}

	public final void setLimit(int limit) {
	}

	public final void reset() {
	}

	public final String describe(DisplayItem item, boolean flag, int first, int second) {
		return item.getLabel(flag);
	}

	public final char[] getChars(boolean flag, int id) {
		return StringTable.getChars(id);
	}

	public final Image getLogo() {
		return null;
	}

	public final long adjustTime(long time) {
		return time;
	}

	public final boolean isSupported(int feature) {
		return false;
	}

	public final boolean matchesRange(int[] idSet, int id, int category) {
		return false;
	}

	public final void setVisible(boolean visible) {
	}

	public final String lookupString(String key) {
		return null;
	}

	public final void pump() {
	}

	public final boolean isOnline() {
		return false;
	}

	public final boolean matches(String first, String second, DisplayItem item) {
		return false;
	}

	public final boolean attach(String name, Playable clip) {
		return false;
	}

	// The display shows something other than the canvas (an alert or a text form)
	public final boolean isModal() {
		return !canvas.isShown();
	}

	// A text screen with nothing more to show: back to the screen before it
	public final void refresh(boolean back) {
		if (back) navigate(true);
		else canvas.requestRepaint();
	}

	// A confirm dialog with the soft-key bar's OK (381) and cancel (383) labels
	public final void showText(String name, StateListener listener) {
		open(name, listener, false, (short) 381, (short) 383);
	}

	// Fills the dialog's model and shows it; OK reaches listener.onStart, cancel onStop
	public final void open(String name, StateListener listener, boolean centered, short okLabel, short cancelLabel) {
		LocationSource dialog = (LocationSource) getScreen(Screens.CONFIRM);
		dialog.message = name;
		dialog.listener = listener;
		dialog.centered = centered;
		dialog.okLabel = okLabel;
		dialog.cancelLabel = cancelLabel;
		showScreen(Screens.CONFIRM);
	}

	// Setting 211, the one asked for: the preferences
	public final Object getSetting(int id) {
		return preferences;
	}

	public final void showNotice(int textId) {
		showMessage(null, StringTable.get(textId), 4);
	}

	public final void schedule(int screenId) {
		showScreen(screenId);
	}

	public final void refresh() {
		refresh(false);
	}
}
