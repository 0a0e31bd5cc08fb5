package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The controller the screens and models cast their GameContext to (AppController is the
 * program's), and the text-entry broker: an ItemList (or the controller, for its editor and number
 * entry) names itself owner of an edit, the store runs the edit, and the text of the closed store
 * goes back to the owner.
 */
public class Engine extends Controller implements CloseListener, Widget, ItemListener {
	public static Engine instance;
	public Dismissable store;
	public ItemListener owner;
	public int ownerIndex;

	public BaseMidlet platform;
	public MainCanvas canvas;
	public Storage storage;
	public Scheduler scheduler;
	public Index index;
	public Logger logger;
	public LanguageInfo languageInfo;
	// The screens by id, made by Screens when first asked for
	private final java.util.Hashtable screens = new java.util.Hashtable();
	protected Canvas2 previousScreen;
	private CancelListener progressListener;

	public final void onClosed() {
		if (owner != null) owner.setItemText(store.getText(), ownerIndex);
	}

	/**
	 * The screen or model registered under id, made on first use; null for an unknown id.
	 */
	public final Object getScreen(int id) {
		Integer key = new Integer(id);
		Object screen = screens.get(key);
		if (screen == null && (screen = Screens.create(id, this)) != null) screens.put(key, screen);
		return screen;
	}

	/**
	 * Shows the screen under id, or the view of the model under id.
	 */
	public final void showScreen(int id) {
		Canvas2 view = Screens.viewOf(getScreen(id));
		if (view != null) showScreen(view);
	}

	public final void showScreen(Canvas2 screen) {
		if (screen == null && (screen = previousScreen) == null) return;
		if (canvas.gameScreen != screen) previousScreen = canvas.gameScreen;
		if (canvas.gameScreen != null && canvas.gameScreen != screen) canvas.gameScreen.onHide();
		canvas.setScreen(screen);
		screen.onShow();
		canvas.requestRepaint();
	}

	public final void showPreviousScreen() {
		showScreen((Canvas2) null);
	}

	public final String getLocale(boolean primary) {
		return platform.getLocaleTag(primary);
	}

	public final Image loadIcon(int id) {
		return ImageLoader.load("/i/" + id + ".png");
	}

	public final RequestQueue getRequestQueue() {
		return Connection.getInstance().queue;
	}

	public final RequestQueue getDownloadContext() {
		return Connection.getInstance().queue;
	}

	public final Index getResourceIndex() {
		return index;
	}

	/**
	 * A progress shows its text on the text screen, whose back is its cancel, with the canvas's
	 * busy dots; the cancel goes to the listener.
	 */
	public final void showProgress(CancelListener listener, String text) {
		progressListener = listener;
		TextContent page = (TextContent) getScreen(Screens.TEXT);
		page.message = text;
		page.state = 0;
		canvas.setBusy(true);
		showScreen(Screens.TEXT);
	}

	public final void setProgressVisible(boolean visible) {
		canvas.setBusy(visible);
		if (visible || progressListener == null) return;
		progressListener = null;
		if (canvas.gameScreen == Screens.viewOf(getScreen(Screens.TEXT))) showPreviousScreen();
	}

	public final boolean cancelProgress() {
		CancelListener listener = progressListener;
		if (listener != null) listener.cancelDownload(true);
		return listener != null;
	}

	public final void storeLanguageInfo() {
		storage.save("language", languageInfo.current + "\n" + languageInfo.pending);
	}

	public final void notifyChange(int what) {
		canvas.requestRepaint();
	}

	/**
	 * Drops what was kept for the language before a switch; the sets were just fetched in the new one.
	 */
	public final void clearLanguageData() {
		storage.remove("version");
	}

	public void readStatus(GpsStatus status) { status.fix = gpsState == 1 ? 1 : 0; status.signal = gpsSignal;
	}

	public final String getProperty(String key) {
		return platform.getAppProperty(key);
	}

	// The inbox's reply, open-with, delete and copy commands: no page in the program gives them
	public final void sendReply(DisplayItem item) {
		sendItem(item.getLabel(false), "", item);
	}

	// Shows the item as the inbox opens a message; its back gives the screen under returnId, if that has one
	public final void openWith(DisplayItem item, int returnId) {
		((GameContext) this).display(item, item.title, item.getIcon(true), item.subtitle, null, null);
		Canvas2 back = Screens.viewOf(getScreen(returnId));
		if (back != null) previousScreen = back;
	}

	// The inbox's confirmed delete of the message holding the item
	public final void deleteEntry(DisplayItem item) {
		SmsInbox inbox = (SmsInbox) getScreen(702);
		SmsEntry[] items = inbox.loadItems();
		for (int i = 0; items != null && i < items.length; i++) if (items[i].body == item) inbox.confirmDelete(i);
	}

	/**
	 * Asks for a number under title (the text entry's phone-number type); once one is given, the
	 * title, label, the item's description and coordinates, one a line (none the title already
	 * gives), are sent to it.
	 */
	public final void sendItem(String title, String label, DisplayItem item) {
		String[] parts = {label, item.description, item.latitude == Integer.MIN_VALUE ? "" : item.latitude + "," + item.longitude};
		StringBuffer text = new StringBuffer(title);
		for (int i = 0; i < parts.length; i++) if (parts[i].length() > 0 && !parts[i].equals(title)) text.append('\n').append(parts[i]);
		sendText = text.toString();
		edit(title, "", 12);
	}

	// The place the editor's text goes to, and the text sendItem sends to the number given
	private DisplayItem editPlace;
	private String sendText;

	// An edit through the broker's store; the text comes back to setItemText under its type
	private void edit(String title, String text, int type) {
		instance.owner = this;
		instance.ownerIndex = type;
		instance.store.onEdit(title, text, type, 0);
		instance.store.onEditDone();
	}

	// The number for sendItem (type 12; none given sends nothing), else the place's own text
	public final void setItemText(String text, int type) {
		if (type != 12) editPlace.text = text;
		else if (text.length() > 0) ((Messenger) getScreen(700)).send(text, sendText, true);
	}

	public final void openUrl(String url) {
		try {
			platform.platformRequest(url);
		} catch (Exception e) {
			platform.showMessage(null, e.toString(), 4);
		}
	}

	// Stores the inbox's changes
	public final void sync() {
		SmsInbox.saveCache();
	}

	// The busy dots, while the content loader's load runs
	public final void showLoading(boolean show) {
		setProgressVisible(show && ((ContentLoader) getScreen(652)).loading);
	}

	public final Session session = new Session();

	private final java.util.Vector options = new java.util.Vector();
	private final java.util.Vector pendingTexts = new java.util.Vector();

	// An option of a room request: {Short id, String value}
	public static void addOption(java.util.Vector items, short id, String value) {
		items.addElement(new Object[] {new Short(id), value});
	}

	public final java.util.Vector getOptions() {
		return options;
	}

	public final RequestQueue getScheduler() {
		return getRequestQueue();
	}

	public final void clearCache() {
		ImageCache.clear();
	}

	// The next of the texts showMessages queued, or null
	public final String getPendingText() {
		if (pendingTexts.isEmpty()) return null;
		String s = (String) pendingTexts.elementAt(0);
		pendingTexts.removeElementAt(0);
		return s;
	}

	protected final void queueTexts(String[] texts) {
		for (int i = 0; i < texts.length; i++) pendingTexts.addElement(texts[i]);
	}

	private final TimerTask gpsTimer = new TimerTask(8);
	private int fixCount;
	private int gpsSignal;

	// Starts the location source the platform makes; its fixes are read each second
	public final void startGps() {
		if (session.profile != null) return;
		session.profile = platform.createLocationSource();
		session.profile.start(1);
		Scheduler.schedule(gpsTimer, this, 1000);
	}

	/**
	 * A new fix goes to the session's local stamp and the GPS state (1 a position, 2 none), then
	 * to the map's own-position marker and the GPS panel.
	 */
	public final boolean onTimer(int id) {
		GpsFix fix = session.localStamp;
		int count;
		synchronized (fix) {
			count = session.profile.copyLastFix(fix);
		}
		if (count == fixCount) return true;
		fixCount = count;
		gpsState = fix.count;
		gpsSignal = fix.satellites;
		gpsInfo.latE6 = fix.latE6;
		gpsInfo.lngE6 = fix.lngE6;
		if (fix.count == 1) {
			// speed in km/h from tenths of m/s
			gpsInfo.value = fix.heading * 36 / 100;
			gpsInfo.time = new java.util.Date(fix.timestamp);
		}
		gpsInfo.changeFlags |= 8 | 16 | 64;
		if (canvas.gameScreen instanceof MapCanvas) ((MapCanvas) canvas.gameScreen).updateMarkers();
		canvas.updateGps(gpsInfo.changeFlags);
		return true;
	}

	public void showMessage(String title, String text, int type) {
		platform.showMessage(title, text, type);
	}

	// The place is in memory already: nothing to save or load first
	public final boolean ensureSaved(boolean ask) {
		return true;
	}

	public final boolean ensureLoaded(boolean ask) {
		return true;
	}

	// The map with the route's points (or the place alone) as markers, centred on the place
	public final void showOnMap(DisplayItem place) {
		DisplayItem[] points = ((GameState) getScreen(Screens.NAV)).getPoints();
		DisplayItem[] all = new DisplayItem[points.length + 1];
		all[0] = place;
		System.arraycopy(points, 0, all, 1, points.length);
		((MapModel) getScreen(Screens.MAP)).showPlaces(all);
		showScreen(Screens.MAP);
	}

	public final void openItem(DisplayItem place, DirectionsController from) {
		((MapModel) getScreen(Screens.MAP)).openDetails(place, place.getIcon(true), null);
	}

	// The place's text (which a label built from its fields gives way to), given in the text entry under title
	public final void openEditor(String title, String text, DisplayItem place) {
		editPlace = place;
		edit(title, text, 0);
	}

	public final void sendItem(DisplayItem place, int returnState) {
		sendItem(place.getLabel(false), "", place);
	}

	// Ends guidance
	public final void stop() {
		((GameState) getScreen(Screens.NAV)).stop();
	}
}
