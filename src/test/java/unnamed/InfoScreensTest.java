/*
 * Starts the MIDlet on a free port, waits for its first Alert, enables the controller, and waits
 * for the canvas to have graphics. Tests open screens through the registry (showScreen, getScreen,
 * Screens.viewOf), press keys through the canvas's keyPressed and keyReleased, and tap the
 * soft-key bar at the bottom edge. The static listener appends "start" or "stop" to got, so a test
 * can check the order in which its commands arrived.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import midlet.SamsungTouch;

/** The info screens in the started MIDlet, made and opened by the registry; keys through its key map, taps on its touch bar. */
public class InfoScreensTest {
	static SamsungTouch midlet;
	static AppController c;
	static BridgeImpl canvas;
	static Vector got = new Vector();
	static StateListener listener = new StateListener() {
		public void onStart() { got.addElement("start"); }
		public void onStop() { got.addElement("stop"); }
	};

	@BeforeClass
	public static void start() throws Exception {
		c = Started.midlet(Started.freePort());
		midlet = (SamsungTouch) c.platform;
		Started.waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof Alert);
		canvas = (BridgeImpl) c.canvas;
		c.setEnabled(true);
		// Polls for up to about five seconds until the canvas has its graphics.
		for (int i = 0; i < 100 && canvas.graphics == null; i++) Thread.sleep(50);
	}

	static void key(int k) {
		canvas.keyPressed(k);
		canvas.keyReleased(k);
	}

	// Waits for the frame that hands the screen's commands to the bar
	static SoftKeyBar bar() throws Exception {
		// Polls every 20 ms, for up to two seconds, while the current screen's commandsChanged
		// flag is still set, then returns the bar.
		for (int i = 0; i < 100 && (Boolean) MainCanvasTest.field(Screen.class, canvas.gameScreen, "commandsChanged"); i++) Thread.sleep(20);
		return canvas.menuView;
	}

	static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	static int lines(Object s, String field) throws Exception {
		// Reads a LineIterator field declared on the screen's own class and returns its line
		// count.
		return ((LineIterator) MainCanvasTest.field(s.getClass(), s, field)).lineCount;
	}

	@Test
	public void confirmOpensFromShowTextAndItsCommandsReachTheListener() throws Exception {
		got.removeAllElements();
		c.showText("one two three four five six seven eight nine ten eleven twelve thirteen", listener);
		ConfirmScreen s = (ConfirmScreen) canvas.gameScreen;
		assertSame(s, Screens.viewOf(c.getScreen(Screens.CONFIRM)));
		// The long text wraps onto several lines, and the right soft key shows string 383.
		assertTrue(lines(s, "textBlock") > 1);
		SoftKeyBar bar = bar();
		assertTrue(bar instanceof MenuBar);
		assertEquals(StringTable.get(383), bar.rightItem.label);
		key(-7);
		key(-5);
		tap(canvas.width - 10, canvas.height - bar.viewHeight() / 2);
		// Key -7, key -5 and a tap on the bar's right end reach the listener as stop, start, stop.
		assertEquals("[stop, start, stop]", got.toString());
		// the menu button opens the popup, whose first entry is OK
		tap(10, canvas.height - bar.viewHeight() / 2);
		// Polls until worldView is not enabled and is selected, after which the bar's state must
		// be 2.
		for (int i = 0; i < 50 && (canvas.worldView.enabled || !canvas.worldView.selected); i++) Thread.sleep(50);
		assertEquals(2, bar.state);
		key(-5);
		assertEquals("start", got.lastElement());
	}

	@Test
	public void textScreenRefreshesOnItsTimerAndGoesBack() throws Exception {
		// The image screen is shown first so there is a screen to go back to. The source gets its
		// text, a 300 ms delay and state 1 before the text screen shows.
		c.showScreen(Screens.IMAGE);
		BaseScreen before = canvas.gameScreen;
		LocationSource src = (LocationSource) c.getScreen(Screens.TEXT);
		TextScreen t = (TextScreen) Screens.viewOf(src);
		src.message = "a text long enough to need more than one line on this small screen";
		src.delayMs = 300;
		src.state = 1;
		c.showScreen(Screens.TEXT);
		assertTrue(lines(t, "textField") > 1);
		assertEquals(StringTable.get(381), bar().rightItem.label);
		src.message = "next";
		// 450 ms is past the 300 ms delay, so a refresh has run: the screen stays, and "next" fits
		// on one line.
		Thread.sleep(450);
		assertSame(t, canvas.gameScreen);
		assertEquals(1, lines(t, "textField"));
		// an empty text made at run time counts as no text: no empty layout, the screen goes back
		src.message = new String("");
		// Polls for up to two seconds for the screen to go back; the layout keeps its earlier
		// single line.
		for (int i = 0; i < 40 && canvas.gameScreen == t; i++) Thread.sleep(50);
		assertSame(before, canvas.gameScreen);
		assertEquals(1, lines(t, "textField"));
	}

	// The timers the scheduler holds for a listener
	static int timers(Widget w) throws Exception {
		// Reaches the scheduler's queue by reflection. Holding q.lock, it walks the circular list
		// from head until it returns to head, counting the tasks whose listener is w.
		TimerQueue q = (TimerQueue) MainCanvasTest.field(TaskScheduler.class, MainCanvasTest.field(TaskScheduler.class, null, "instance"), "queue");
		int n = 0;
		synchronized (q.lock) {
			TimerTask t = q.head;
			if (t != null) do { if (t.listener == w) n++; } while ((t = t.next) != q.head);
		}
		return n;
	}

	@Test
	public void textScreenShownAgainKeepsOneTimerThatHidingCancels() throws Exception {
		LocationSource src = (LocationSource) c.getScreen(Screens.TEXT);
		TextScreen t = (TextScreen) Screens.viewOf(src);
		// The 5000 ms delay keeps the timer from firing during the test. Showing the screen twice
		// leaves one timer, and showing another screen removes it.
		src.delayMs = 5000;
		src.state = 0;
		src.message = "one";
		c.showScreen(Screens.TEXT);
		src.message = "two";
		c.showScreen(Screens.TEXT);
		assertEquals(1, timers(t));
		c.showScreen(Screens.IMAGE);
		assertEquals(0, timers(t));
	}

	@Test
	public void imageScreenWrapsItsText() throws Exception {
		ImageContent m = (ImageContent) c.getScreen(Screens.IMAGE);
		m.text = "a caption below the image that needs more than one line on this screen";
		c.showScreen(Screens.IMAGE);
		ImageScreen s = (ImageScreen) canvas.gameScreen;
		// The caption wraps onto several lines; the screen's state is 6 and the bar's state is 1.
		assertTrue(lines(s, "bodyText") > 1);
		assertEquals(6, s.screenState);
		assertEquals(1, bar().state);
	}

	@Test
	public void mapInfoListsEntriesAndTheEmptyModelShowsItsNotice() throws Exception {
		Preferences p = (Preferences) c.getScreen(Screens.INFO);
		p.entries.addElement("first");
		p.entries.addElement("second");
		// With two entries counted, the first entry's text becomes the right soft key's label.
		p.itemCount = 2;
		p.actions = new int[] {4, 7};
		c.showScreen(Screens.INFO);
		MapInfoScreen s = (MapInfoScreen) canvas.gameScreen;
		assertTrue(lines(s, "headerText") > 0);
		assertEquals("first", bar().rightItem.label);
		// With itemCount 0, showing the image screen and then the info screen again brings an
		// Alert reading "6". The loop polls every 20 ms for up to two seconds for it.
		p.itemCount = 0;
		c.showScreen(Screens.IMAGE);
		c.showScreen(Screens.INFO);
		Alert a = null;
		for (int i = 0; i < 100 && !((a = (Alert) (Display.getDisplay(midlet).getCurrent() instanceof Alert ? Display.getDisplay(midlet).getCurrent() : null)) != null && "6".equals(a.getString())); i++) Thread.sleep(20);
		assertEquals("6", a.getString());
	}

	@Test
	public void optionsScreenAppliesTheChosenEntryToThePreferences() throws Exception {
		c.showScreen(Screens.OPTIONS);
		OptionsScreen s = (OptionsScreen) canvas.gameScreen;
		assertTrue(lines(s, "helpText") > 0);
		assertTrue(Defaults.ready);
		SoftKeyBar bar = bar();
		// Key -6 opens the popup. Select (-5) then applies Defaults.selection, here 3, to the
		// controller's preferences.
		key(-6);
		for (int i = 0; i < 50 && (canvas.worldView.enabled || !canvas.worldView.selected); i++) Thread.sleep(50);
		assertEquals(2, bar.state);
		Defaults.selection = 3;
		key(-5);
		assertEquals(3, c.preferences.selection);
	}

	@Test
	public void scrollCommandOnTheTouchBarReachesTheScreen() throws Exception {
		final Vector keys = new Vector();
		// A screen that only records the keys released to it.
		BaseScreen screen = new BaseScreen(0, "scroll") {
			public void paint(javax.microedition.lcdui.Graphics g) {
			}

			public void releaseKey(int key) {
				keys.addElement(Integer.valueOf(key));
			}
		};
		BaseScreen before = canvas.gameScreen;
		canvas.setScreen(screen);
		try {
			// the scroll command (-91) on the bar's right button
			canvas.updateSelection(0, new Item[0], null, new Item("scroll", -1, -91));
			tap(canvas.width - 10, canvas.height - canvas.menuView.viewHeight() / 2);
			// The tap delivers exactly one release, of 5 << 20, which is 5242880.
			assertEquals("[" + (5 << 20) + "]", keys.toString());
		} finally {
			// Restores the screen shown before, so later tests start from it.
			canvas.setScreen(before);
		}
	}
}
