/*
 * Runs the MIDlet against a server over the data directory that Started.data gives for "inbox". It
 * drives the inbox (screen 702), the message sender (700) and the directions screen's edit and
 * send rows. Syncs wait for loader 652 to finish before reading the inbox's items. Setting
 * SmsInbox's static fields by reflection makes the inbox behave as after a restart. Sends are
 * checked by pointing the sms.outbox property at a temporary file; errors are checked through the
 * text of the Alert that shows. All tests share the app, so those that change shared static state
 * restore it in finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import midlet.SamsungTouch;
import server.Server;

/** The inbox (702), the SMS sender (700) and the directions' edit and send rows, in the MIDlet against the server. */
public class InboxTest {
	static Path data;
	static AppController app;
	static SamsungTouch midlet;

	@BeforeClass
	public static void start() throws Exception {
		data = Started.data("inbox");
		Server server = new Server(0, data);
		server.start();
		app = Started.midlet(server.port());
		midlet = (SamsungTouch) app.platform;
		// the start's set-up has run and the map shows
		Started.waitFor(() -> app.canvas.gameScreen instanceof MapCanvas);
	}

	/**
	 * Clears the inbox's listener, then polls for up to about five seconds (100 × 50 ms) until
	 * loader 652 stops loading, and returns loadItems.
	 */
	static SmsEntry[] sync(SmsInbox inbox) throws Exception {
		inbox.setListener(null);
		for (int i = 0; i < 100 && ((ContentLoader) app.getScreen(652)).loading; i++) Thread.sleep(50);
		return inbox.loadItems();
	}

	/**
	 * Waits up to five seconds for an Alert and takes its text. It then puts the canvas back and
	 * waits for the Alert to leave, so the next step finds the canvas current.
	 */
	static String alert() throws Exception {
		Displayable shown = null;
		for (int i = 0; i < 100 && !((shown = Display.getDisplay(midlet).getCurrent()) instanceof Alert); i++) Thread.sleep(50);
		String s = ((Alert) shown).getString();
		Display.getDisplay(midlet).setCurrent(app.canvas);
		for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == shown; i++) Thread.sleep(50);
		return s;
	}

	/**
	 * Sets a static SmsInbox field (null target) by reflection, which lets a test reset the
	 * inbox's cached state.
	 */
	static void set(String name, Object value) throws Exception {
		Field f = SmsInbox.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Test
	public void syncListsOpensDeletesKeepsItAndSyncsOnlyNewThenSendsAnSms() throws Exception {
		SmsInbox inbox = (SmsInbox) app.getScreen(702);
		SmsEntry[] items = sync(inbox);
		// The server gives three messages, the first titled "Server", and at least one is unread.
		assertEquals(3, items.length);
		assertEquals("Server", items[0].title);
		assertEquals("The map of the city was updated.", items[0].body.description);
		assertEquals(true, SmsInbox.hasUnread());
		inbox.openItem(1);
		// Opening an item marks it read.
		assertEquals(true, items[1].read);
		// the delete asks; the dialog's choice that reaches onStop removes it
		inbox.deleteItem(1);
		assertEquals(true, app.canvas.gameScreen instanceof ConfirmScreen);
		((LocationSource) app.getScreen(Screens.CONFIRM)).getListener().onStop();
		// The dialog's onStop confirms the delete, leaving two labels.
		assertEquals("[News, Welcome]", titles(inbox.loadItems()));
		// Flushed before the cache is marked for reload, so the reread below finds the deletion.
		app.flush();
		// A restart reads the inbox back from the record store
		set("needsLoad", Boolean.TRUE);
		set("cacheSize", new Integer(0));
		assertEquals("[News, Welcome]", titles(inbox.loadItems()));
		// A fourth message written to the server's disk; the next sync lists it first, and the
		// deleted message does not come back.
		Files.write(data.resolve("inbox/SAMSUNG_TOUCH_EMULATOR/1700000400.txt"), "Later\nBob\nOn my way.\n".getBytes());
		assertEquals("[Later, News, Welcome]", titles(sync(inbox)));

		File outbox = File.createTempFile("outbox", ".txt");
		System.setProperty("sms.outbox", outbox.getPath());
		((Messenger) app.getScreen(700)).send("+15550100", "HELLO", true);
		for (int i = 0; i < 100 && outbox.length() == 0; i++) Thread.sleep(50);
		// The send writes one line to the outbox: the number, a tab, then the text. The loop above
		// waits up to five seconds for it.
		assertEquals("+15550100\tHELLO\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
	}

	static String titles(SmsEntry[] items) {
		StringBuffer b = new StringBuffer("[");
		for (int i = 0; i < items.length; i++) b.append(i > 0 ? ", " : "").append(items[i].label);
		return b.append("]").toString();
	}

	@Test
	public void serverErrorAndFailedSendShowTheirText() throws Exception {
		String device = ResourceIds.deviceId;
		// An unknown device ID makes the server answer with an error, whose text the Alert shows.
		// finally restores the ID so later tests still reach the inbox.
		ResourceIds.deviceId = "nobody";
		try {
			sync((SmsInbox) app.getScreen(702));
			assertEquals("unknown device nobody", alert());
		} finally {
			ResourceIds.deviceId = device;
		}
		// With no outbox property the send fails, and the Alert shows the IOException's text.
		System.clearProperty("sms.outbox");
		row(4, place());
		enter("5550123");
		assertEquals("java.io.IOException: no SMS network", alert());
	}

	// The place the directions show, and their row (3: 374, 4: 375) chosen
	static PoiItem place() {
		PoiItem p = new PoiItem();
		p.title = "Park";
		p.description = "Lawns and a lake";
		p.latitude = 12000;
		p.longitude = 11000;
		return p;
	}

	/**
	 * Opens the directions for the place and selects menu row index row directly, without keys.
	 */
	static void row(int row, DisplayItem place) throws Exception {
		app.openDirections(place);
		DirectionsScreen s = (DirectionsScreen) app.canvas.gameScreen;
		s.onItemSelected(((Item[]) MainCanvasTest.field(DirectionsScreen.class, s, "menuItems"))[row]);
	}

	// The text entry's box once it shows, then its OK with the text typed, until it is gone
	static TextBox box() throws Exception {
		// The text box belongs to the TextInputForm held as Engine.instance.store; the helper
		// returns once the display shows it.
		TextBox box = (TextBox) MainCanvasTest.field(TextInputForm.class, Engine.instance.store, "textBox");
		Started.waitFor(() -> Display.getDisplay(midlet).getCurrent() == box);
		return box;
	}

	static void enter(String text) throws Exception {
		TextBox box = box();
		box.setString(text);
		((TextInputForm) Engine.instance.store).commandAction((Command) MainCanvasTest.field(TextInputForm.class, Engine.instance.store, "okCommand"), box);
		// Waits until the box is no longer current, so the caller sees the entry closed.
		Started.waitFor(() -> Display.getDisplay(midlet).getCurrent() != box);
	}

	static File outbox() throws Exception {
		// Each call makes a new temporary file and points sms.outbox at it, so a test reads only
		// its own sends.
		File f = File.createTempFile("outbox", ".txt");
		System.setProperty("sms.outbox", f.getPath());
		return f;
	}

	static String sent(File outbox) throws Exception {
		// Waits until something is written, then reads the whole file as UTF-8.
		Started.waitFor(() -> outbox.length() > 0);
		return new String(Files.readAllBytes(outbox.toPath()), "UTF-8");
	}

	@Test
	public void sendRowAsksANumberAndSendsThePlace() throws Exception {
		File outbox = outbox();
		row(4, place());
		// The send row asks for a phone number; the message holds the title, the description and
		// "latitude,longitude", each on its own line after the number and a tab.
		assertEquals(TextField.PHONENUMBER, box().getConstraints());
		enter("5550123");
		assertEquals("5550123\tPark\nLawns and a lake\n12000,11000\n", sent(outbox));
	}

	@Test
	public void editRowGivesThePlaceTheTextEntered() throws Exception {
		PoiItem park = place();
		row(3, park);
		assertEquals(true, box().getTitle().endsWith("Park"));
		enter("My park");
		// The edit row's title ends with the place's title, and the text entered becomes
		// place.text.
		assertEquals("My park", park.text);
	}

	@Test
	public void noNumberSendsNothing() throws Exception {
		File outbox = outbox();
		row(4, place());
		enter(" ");
		// The blank number sends nothing. The outbox therefore holds only this second send, whose
		// place yields just its coordinates line.
		row(4, NavigationTest.place(1, 2));
		enter("5550123");
		assertEquals("5550123\t1,2\n", sent(outbox));
	}

	@Test
	public void replyAndCopySendTheMessage() throws Exception {
		SmsInbox inbox = (SmsInbox) app.getScreen(702);
		SmsEntry m = sync(inbox)[0];
		File outbox = outbox();
		inbox.replyToItem(0);
		enter("5550001");
		// A reply sends the label and the body's description; a copy sends the title first, then
		// the same lines.
		assertEquals("5550001\t" + m.label + "\n" + m.body.description + "\n", sent(outbox));
		outbox = outbox();
		inbox.copyItem(0);
		enter("5550002");
		assertEquals("5550002\t" + m.title + "\n" + m.label + "\n" + m.body.description + "\n", sent(outbox));
	}

	@Test
	public void openWithShowsTheMessageAndBackReturns() throws Exception {
		SmsInbox inbox = (SmsInbox) app.getScreen(702);
		SmsEntry m = sync(inbox)[0];
		Object before = app.canvas.gameScreen;
		inbox.showItem(0);
		// showItem opens the image screen with the message's description at the end of its text,
		// and navigate(true) returns to the screen shown before.
		assertEquals(true, app.canvas.gameScreen instanceof ImageScreen);
		assertEquals(true, ((ImageContent) app.getScreen(Screens.IMAGE)).text.endsWith(m.body.description));
		app.navigate(true);
		assertSame(before, app.canvas.gameScreen);
	}

	@Test
	public void aSyncRightAfterAStartAsksOnlyForNewerMessages() throws Exception {
		SmsInbox inbox = (SmsInbox) app.getScreen(702);
		String before = titles(sync(inbox));
		app.flush();
		// as at a start: nothing read from the store yet
		set("needsLoad", Boolean.TRUE);
		set("cacheSize", new Integer(0));
		set("serverTime", new Integer(0));
		// Even with serverTime zeroed, the resync gives the same list, with no message added
		// twice.
		assertEquals(before, titles(sync(inbox)));
	}

	@Test
	public void aSaveThatCannotOpenTheStoreKeepsTheChangesForTheNextSave() throws Exception {
		sync((SmsInbox) app.getScreen(702));
		LookupTable store = (LookupTable) MainCanvasTest.field(SmsInbox.class, null, "store");
		set("dirty", Boolean.TRUE);
		// The replacement store's getEntry returns null, so the save cannot open its entry and
		// returns false. With the real store back, dirty is still set and the next save succeeds.
		SmsInbox.setStore(new LookupTable() {
			public int findIndex(String key) { return -1; }
			public ByteStream getEntry(String key, boolean create) { return null; }
			public int deleteStore(String key) { return -2; }
			public String[] getKeys() { return new String[0]; }
		});
		try {
			assertEquals(false, SmsInbox.saveCache());
		} finally {
			SmsInbox.setStore(store);
		}
		assertEquals(true, SmsInbox.saveCache());
	}

	@Test
	public void anInboxStoredInLayoutOneIsSavedInLayoutTwo() throws Exception {
		sync((SmsInbox) app.getScreen(702));
		app.flush();
		// The current block is kept so finally can put it back.
		byte[] kept = block(null);
		// layout 1: version, count, then link, title, read flag and body (a place)
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeInt(1);
		o.writeInt(1);
		o.writeUTF("");
		o.writeUTF("Old");
		o.writeBoolean(true);
		place().writeTo(o, true);
		// The layout-1 bytes replace record 1 of the inbox's entry.
		block(b.toByteArray());
		try {
			set("needsLoad", Boolean.TRUE);
			// Reading the old layout gives the "Old" entry. Once marked dirty and saved, the
			// record's first int, its version, becomes 2.
			assertEquals("Old", ((SmsInbox) app.getScreen(702)).loadItems()[0].title);
			set("dirty", Boolean.TRUE);
			assertEquals(true, SmsInbox.saveCache());
			assertEquals(2, new DataInputStream(new ByteArrayInputStream(block(null))).readInt());
		} finally {
			// Restores the kept block; needsLoad is set so later tests reread it.
			block(kept);
			set("needsLoad", Boolean.TRUE);
		}
	}

	// The inbox's stored block, after setting it to data if given
	static byte[] block(byte[] data) throws Exception {
		// Opens the inbox's entry without creating it, replaces record 1 when data is given, reads
		// record 1 back, and releases the entry.
		ByteStream entry = ((LookupTable) MainCanvasTest.field(SmsInbox.class, null, "store")).getEntry("polaris_sms", false);
		if (data != null) entry.setRecord(1, data, 0, data.length);
		byte[] b = entry.readBlock(1);
		entry.release();
		return b;
	}

	@Test
	public void aTruncatedSyncReplyEndsTheLoad() throws Exception {
		// A fresh loader with a pending request and a listener that captures the fail message;
		// loading is set as if a request were under way.
		ContentLoader loader = new ContentLoader(652, app);
		String[] failed = {null};
		AppRecord request = new AppRecord();
		put(loader, "pendingRequest", request);
		put(loader, "listener", new LoadListener() {
			public void complete(BinaryRecord data) {}
			public void fail(String message) { failed[0] = message; }
		});
		loader.loading = true;
		// one section, its header cut short
		loader.onMessage(request, (byte) 24, new byte[] {1, 2, 0});
		// The cut-short section makes the loader call fail with an empty message and clear
		// loading.
		assertEquals("", failed[0]);
		assertEquals(false, loader.loading);
	}

	static void put(Object o, String name, Object value) throws Exception {
		// getDeclaredField on the object's runtime class finds only fields declared by that class,
		// not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
