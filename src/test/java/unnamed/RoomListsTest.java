package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import server.Server;

/** Room lists in the MIDlet started headless against the server replacement. */
public class RoomListsTest {
	static Server server;
	static Path data;
	static RoomScreen room;

	@BeforeClass
	public static void start() throws Exception {
		data = Files.createTempDirectory("rooms");
		Files.createDirectories(data.resolve("rooms"));
		for (String f : new String[] {"1.txt", "2.txt", "notice.txt"}) Files.copy(Paths.get("stubs/server/data/rooms", f), data.resolve("rooms").resolve(f));
		server = new Server(0, data);
		server.start();
		Path jad = data.resolve("t.jad");
		Files.write(jad, new String(Files.readAllBytes(Paths.get("src/main/resources/SamsungTouch.jad")), "UTF-8").replace("18080", "" + server.port()).getBytes("UTF-8"));
		System.setProperty("java.awt.headless", "true");
		System.setProperty("device.model", "SGH-F480");
		System.setProperty("polaris.emulator", "true");
		System.setProperty("microedition.locale", "en");
		new Thread() {
			public void run() {
				org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.toString(), "midlet.SamsungTouch"});
			}
		}.start();
		for (int i = 0; i < 100 && (Screens.controller == null || Screens.controller.canvas == null); i++) Thread.sleep(100);
		// the start's set-up has run and the map shows
		for (int i = 0; i < 200 && !(Screens.controller.canvas.gameScreen instanceof MapCanvas); i++) Thread.sleep(50);
		room = (RoomScreen) Screens.controller.getScreen(Screens.ROOM);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static Object shown() {
		return Screens.controller.canvas.gameScreen;
	}

	static boolean waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 50; i++) {
			try {
				if (c.call()) return true;
			} catch (NullPointerException e) {
			}
			Thread.sleep(100);
		}
		return false;
	}

	// each test starts once the other's requests are answered, with its notices and slots dropped
	@Before
	public void idle() throws Exception {
		assertTrue(waitFor(() -> ((java.util.Vector) MainCanvasTest.field(RequestQueue.class, Connection.getInstance().queue, "items")).isEmpty()));
		Thread.sleep(500);
		room.reset(true);
		while (Screens.controller.getPendingText() != null);
	}

	@Test
	public void listOpensSlotLoadsAndPages() throws Exception {
		room.start(1, null, null);
		assertTrue("shown " + shown(), waitFor(() -> shown() == Screens.controller.getScreen(504)));
		assertEquals(2, room.entries.length);
		assertEquals("City", room.entries[0].label);
		assertEquals(0, room.indexOf("City", true));
		// the notice of reply 31 comes first, its OK opens the entry
		assertTrue(waitFor(() -> shown() instanceof ConfirmScreen && room.currentSlot.slotStates[6] == 2));
		room.onStart();
		ReaderScreen reader = (ReaderScreen) Screens.controller.getScreen(500);
		assertTrue(shown() == reader);
		assertEquals("Text of entry 1.", room.getPageText());
		// the reader's next and previous buttons page through the entries, its bar counts them
		javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 400).getGraphics();
		assertTrue(waitFor(() -> { reader.paint(g); return "1/7".equals(MainCanvasTest.field(ReaderScreen.class, reader, "pageBuffer").toString()); }));
		reader.onMenuItem((Item) ((Object[]) MainCanvasTest.field(ReaderScreen.class, reader, "items2"))[1]);
		assertEquals(1, room.currentSlot.cursor);
		assertEquals("Text of entry 2.", room.getPageText());
		assertTrue(waitFor(() -> { reader.paint(g); return "2/7".equals(MainCanvasTest.field(ReaderScreen.class, reader, "pageBuffer").toString()); }));
		// the canvas's command 11 opens the icon bar on the entry
		reader.onMenuItem(reader.mainCanvas.menuItems[11]);
		IconBarScreen bar = (IconBarScreen) shown();
		assertEquals(2, ((Byte) MainCanvasTest.field(IconBarScreen.class, bar, "flags")).intValue());
		Screens.controller.showPreviousScreen();
		assertTrue(shown() == reader);
		reader.onMenuItem((Item) ((Object[]) MainCanvasTest.field(ReaderScreen.class, reader, "items2"))[2]);
		assertEquals(0, room.currentSlot.cursor);
		assertEquals(0, room.move(true, false));
		assertEquals(0, room.move(false, false));
		assertEquals(-1, room.move(false, false));
		assertEquals(0, room.currentSlot.cursor);
		assertTrue(room.hasNext() && !room.hasPrevious());
	}

	@Test
	public void failedEntriesComeAgainOnRetry() throws Exception {
		room.start(1, null, null);
		assertTrue(waitFor(() -> shown() == Screens.controller.getScreen(504)));
		Path slot = data.resolve("rooms/2.txt"), away = data.resolve("2.away");
		Files.move(slot, away);
		assertEquals(1, room.indexOf("Park", true));
		// the retry dialog is made by the program's thread before the test asks for it
		assertTrue(waitFor(() -> shown() instanceof ConfirmScreen && room.currentSlot.slotStates[2] == 0));
		assertTrue(shown() == Screens.viewOf(Screens.controller.getScreen(502)));
		assertEquals(0, room.currentSlot.slotStates[0]);
		Files.move(away, slot);
		room.onStart();
		assertTrue(waitFor(() -> room.currentSlot.slotStates[0] == 2 && room.active));
		assertEquals("", room.getPageText());
		assertEquals(-1, room.move(true, false));
		assertTrue(waitFor(() -> room.currentSlot.slotStates[1] == 2));
		assertEquals(0, room.move(true, false));
		assertEquals("Text of the lake.", room.getPageText());
	}
}
