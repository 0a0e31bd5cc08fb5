package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

import midlet.SamsungTouch;
import server.Server;

/** The inbox (702) and the SMS sender (700) as the registry makes them, in the MIDlet against the server. */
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

	static SmsEntry[] sync(SmsInbox inbox) throws Exception {
		inbox.setListener(null);
		for (int i = 0; i < 100 && ((ContentLoader) app.getScreen(652)).loading; i++) Thread.sleep(50);
		return inbox.loadItems();
	}

	static String alert() throws Exception {
		Displayable shown = null;
		for (int i = 0; i < 100 && !((shown = Display.getDisplay(midlet).getCurrent()) instanceof Alert); i++) Thread.sleep(50);
		String s = ((Alert) shown).getString();
		Display.getDisplay(midlet).setCurrent(app.canvas);
		for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == shown; i++) Thread.sleep(50);
		return s;
	}

	static void set(String name, Object value) throws Exception {
		Field f = SmsInbox.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Test
	public void syncListsOpensDeletesKeepsItAndSyncsOnlyNewThenSendsAnSms() throws Exception {
		SmsInbox inbox = (SmsInbox) app.getScreen(702);
		SmsEntry[] items = sync(inbox);
		assertEquals(3, items.length);
		assertEquals("Server", items[0].title);
		assertEquals("The map of the city was updated.", items[0].body.description);
		assertEquals(true, SmsInbox.hasUnread());
		inbox.openItem(1);
		assertEquals(true, items[1].read);
		inbox.confirmDelete(1);
		inbox.onStop();
		assertEquals("[News, Welcome]", titles(inbox.loadItems()));
		app.flush();
		// A restart reads the inbox back from the record store
		set("needsLoad", Boolean.TRUE);
		set("cacheSize", new Integer(0));
		assertEquals("[News, Welcome]", titles(inbox.loadItems()));
		Files.write(data.resolve("inbox/SAMSUNG_TOUCH_EMULATOR/1700000400.txt"), "Later\nBob\nOn my way.\n".getBytes());
		assertEquals("[Later, News, Welcome]", titles(sync(inbox)));

		File outbox = File.createTempFile("outbox", ".txt");
		System.setProperty("sms.outbox", outbox.getPath());
		((Messenger) app.getScreen(700)).send("+15550100", "HELLO", true);
		for (int i = 0; i < 100 && outbox.length() == 0; i++) Thread.sleep(50);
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
		ResourceIds.deviceId = "nobody";
		try {
			sync((SmsInbox) app.getScreen(702));
			assertEquals("unknown device nobody", alert());
		} finally {
			ResourceIds.deviceId = device;
		}
		System.clearProperty("sms.outbox");
		((Messenger) app.getScreen(700)).send("+15550100", "HELLO", false);
		assertEquals("java.io.IOException: no SMS network", alert());
	}
}
