/*
 * Tests the core canvas inside a headless MicroEmulator MIDlet: popup menu choice, key movement in
 * a list, text editing through TextInputForm, and view readiness per soft-key bar mode. start()
 * launches the emulator on its own thread and polls for CoreTestMidlet.started. It then builds one
 * canvas by hand that every test reuses, and show() puts a fresh three-item list on it each time.
 * field() reads private fields by reflection and is shared with MapTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainCanvasTest {
	/**
	 * Set once in start() and shared, so each test sees whatever the previous ones left on the
	 * canvas.
	 */
	static CoreTestMidlet midlet;
	static CoreTestMidlet.Canvas canvas;

	/**
	 * Keeps the last item handed to onItemSelected so a test can check what a menu or key chose;
	 * it stays null until something is chosen.
	 */
	static class List extends ItemList {
		Item chosen;

		List() {
			super(1, "list", 0);
		}

		public void onItemSelected(Item item) {
			chosen = item;
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Set before the launcher thread starts, so AWT inside the emulator runs without a
		// display.
		System.setProperty("java.awt.headless", "true");
		new Thread() {
			public void run() {
				// Record stores are kept in memory, and the system class loader loads the MIDlet,
				// so the static CoreTestMidlet.started it sets is the same field this class polls.
				org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.CoreTestMidlet"});
			}
		}.start();
		// Polls up to 100 times at 100 ms, about ten seconds; if the MIDlet never starts, midlet
		// stays null and later steps fail.
		for (int i = 0; i < 100 && CoreTestMidlet.started == null; i++) Thread.sleep(100);
		midlet = CoreTestMidlet.started;
		new Scheduler();
		ServerParams.quinaryBuffer = new FontSet(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0, 0, 0, 0);
		canvas = new CoreTestMidlet.Canvas(midlet, Display.getDisplay(midlet));
		canvas.setup(midlet, "t");
		canvas.initViews(midlet);
		canvas.initMenuItems(null, null, null, null);
		canvas.resetView(false);
		// Waits up to five seconds for the canvas to get its graphics, then falls back to calling
		// showNotify directly.
		for (int i = 0; i < 50 && canvas.graphics == null; i++) Thread.sleep(100);
		if (canvas.graphics == null) canvas.showNotify();
	}

	/**
	 * Sends a press and its release as a pair, so handlers acting on either one see the whole
	 * keystroke.
	 */
	static void key(int k) {
		canvas.keyPressed(k);
		canvas.keyReleased(k);
	}

	static List show() {
		List list = new List();
		// Ids 10, 11 and 12 are what the tests look up later: 10 for the editor, and 11 as the row
		// after a key move.
		list.addItems(new Item[] {new EditorItem(10, "Name", "old", 20), new Item(11, "a"), new Item(12, "b")});
		canvas.show(list);
		return list;
	}

	@Test
	public void popupMenuChoosesItemAndKeysMoveSelection() throws Exception {
		List list = show();
		Item[] menu = {new Item("First", 1, 100), new Item("Second", 1, 101)};
		canvas.updateSelection(2, menu, null, null);
		key(0x100000);
		// Waits up to 2.5 seconds for the popup to be selected and no longer enabled, and stops
		// early once that holds.
		for (int i = 0; i < 50 && (canvas.worldView.enabled || !canvas.worldView.selected); i++) Thread.sleep(50);
		assertTrue(canvas.isMenuOpen() || canvas.worldView.selected);
		key(0x30000);
		key(0x50000);
		// 101 is the code of "Second", so the two keys moved past "First" and chose the second
		// entry.
		assertEquals(101, list.chosen.code);
		assertTrue(!canvas.worldView.selected);
		// With the menu closed, the same key code reaches the list, whose selection is then on the
		// item with id 11.
		key(0x30000);
		assertEquals(11, list.getSelectedItem().id);
	}

	@Test
	public void textInputFormEditReachesEditorItem() throws Exception {
		List list = show();
		TextInputForm form = new TextInputForm();
		form.setHost(midlet);
		// A fresh engine whose store is this form, so the tap on the editor routes its text input
		// here.
		Engine.instance = new Engine();
		Engine.instance.store = form;
		form.setEngine(Engine.instance);
		EditorItem editor = (EditorItem) list.findItemById(10);
		ListItem vp = (ListItem) field(ItemList.class, list, "viewport");
		// Five pixels inside the viewport's left edge and two below the editor's top, which lands
		// on the editor row.
		int x = vp.left + 5, y = vp.top + editor.itemTop + 2;
		list.pointerPressed(x, y);
		list.pointerReleased(x, y);
		assertEquals(list, Engine.instance.owner);
		TextBox box = (TextBox) field(TextInputForm.class, form, "textBox");
		// Padded on both sides; the assertion below expects the trimmed text in the editor.
		box.setString("  new name ");
		form.commandAction((Command) field(TextInputForm.class, form, "okCommand"), box);
		assertEquals("new name", editor.getText());
	}

	static Object field(Class c, Object o, String name) throws Exception {
		// getDeclaredField does not search superclasses, so c must be the class that declares the
		// field, e.g. ItemList for viewport rather than List.
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void viewIsNotReadyInModes2And3() throws Exception {
		SoftKeyBar bar = canvas.menuView;
		short mode = bar.mode;
		// mode is changed in place on the shared bar and restored in finally, so later tests see
		// the original value.
		try {
			bar.mode = 3;
			assertTrue(!canvas.isViewReady(null));
			bar.mode = 2;
			assertTrue(!canvas.isViewReady(null));
			bar.mode = 1;
			assertTrue(canvas.isViewReady(null));
		} finally {
			bar.mode = mode;
		}
	}
}
