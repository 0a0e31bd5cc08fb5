/*
 * Declares the contract between the screens and the engine that runs them, with no state or code
 * of its own. It covers checks of flags, options, settings and capabilities; creating, registering
 * and cancelling playables by id or name; and opening pages, text views, messages and progress. It
 * also covers loading images and icons, reaching the RMS and resource lookup tables, and lifecycle
 * calls such as init, reset, shutdown, close and exit. getRmsStores and getResourceStores have the
 * same signatures as the DeviceContext methods of those names.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract interface GameContext extends AppContext {
	public abstract String getLocale(boolean flag);

	public abstract boolean checkFlag(int id);

	public abstract boolean checkOption(int id);

	public abstract boolean checkSetting(int id);

	public abstract boolean checkCapability(int id);

	public abstract void setEnabled(boolean enabled);

	/**
	 * Playables can be fetched by numeric id, or by name and content through the overload further
	 * down.
	 */
	public abstract Playable getPlayable(int id);

	public abstract Playable createCommand(int id, Content content);

	public abstract void remove(int id);

	public abstract void put(int id, Content content);

	public abstract void cancel(int id);

	public abstract void register(Playable playable);

	public abstract void show(Page page, String text);

	public abstract void show(Page page, String text,
			boolean flag);

	public abstract void select(int first, int second);

	public abstract void showText(String name, StateListener listener);

	/**
	 * The three open overloads take the same name, listener, flag and two shorts; one adds a
	 * second flag and another adds a font.
	 */
	public abstract void open(String name, StateListener listener,
			boolean flag, short first, short second);

	public abstract void open(String name, StateListener listener,
			boolean flag1, short first, short second,
			boolean flag2);

	public abstract void open(String name, StateListener listener,
			boolean flag, short first, short second,
			TextFont font);

	/**
	 * showMessage has two forms, one with a single int type and one with two ints, and
	 * showMessages takes a set of choices in place of one text.
	 */
	public abstract void showMessage(String title, String text,
			int type);

	public abstract void showMessages(String title, String[] choices, int type);

	public abstract void showMessage(String title, String text,
			int first, int second);

	public abstract void postText(int id, String text);

	public abstract void display(DisplayItem item, RouteView view);

	public abstract void display(DisplayItem item, String title,
			Image image, String text, String extra, RouteView view);

	public abstract void init();

	public abstract boolean isAllowed(boolean flag);

	public abstract boolean checkSystem(boolean flag);

	public abstract void shutdown();

	public abstract void setLimit(int limit);

	public abstract void reset();

	public abstract String describe(DisplayItem item,
			boolean flag, int first, int second);

	public abstract char[] getChars(boolean flag, int id);

	public abstract Image getLogo();

	public abstract long adjustTime(long time);

	/**
	 * This overload takes a cache table and a load flag; MenuScreen passes the room's cache and
	 * true. The one-argument loadIcon below takes only the id.
	 */
	public abstract Image loadIcon(int id,
			Hashtable cache, boolean load);

	public abstract Image getImage(int id);

	public abstract Image loadIcon(int id);

	public abstract LookupTable getRmsStores();

	public abstract LookupTable getResourceStores();

	public abstract boolean supportsTouch();

	public abstract boolean isSupported(int feature);

	public abstract boolean matchesRange(int[] idSet, int id, int category);

	public abstract void setVisible(boolean visible);

	public abstract String lookupString(String key);

	public abstract EventBus getEventBus();

	public abstract void setBusy(boolean busy);

	public abstract void pump();

	public abstract boolean isOnline();

	public abstract boolean matches(String first, String second, DisplayItem item);

	public abstract InputStream openStream(int id);

	public abstract void exit();

	public abstract Playable getPlayable(String name, Content content, boolean flag);

	public abstract boolean isPresent(String name);

	public abstract boolean attach(String name, Playable clip);

	public abstract void close(boolean exit);

	public abstract void flush();

	public abstract void showProgress(CancelListener listener, String text);

	public abstract void setProgressVisible(boolean visible);

	public abstract Index getResourceIndex();

	public abstract void finishLanguageSwitch(boolean restart);

	public abstract void showNotice(int textId);

	public abstract void schedule(int screenId);

	/**
	 * refresh also has a form that takes a boolean named back.
	 */
	public abstract void refresh();

	public abstract void refresh(boolean back);

	public abstract String describeLocation(boolean full, int lines);

	public abstract javax.microedition.lcdui.Image getLocationIcon();

	public abstract void setSound(boolean on);

	public abstract boolean isOpen();

	/**
	 * history is passed together with an explicit count.
	 */
	public abstract void send(int[] history, int count, int kind);
}
