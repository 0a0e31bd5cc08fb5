/*
 * Starts the MIDlet once for the whole class through Started.midlet. It runs against a local
 * Server that serves a temporary copy of the data folder, because one test moves a room file out
 * and back. Each test drives the shared RoomScreen directly. It then polls the shown screen and
 * the slot states with waitFor, because replies arrive on other threads. idle waits until the
 * request queue is empty and resets the room, so one test's replies don't land in the next.
 * Private fields such as the reader's page counter and the icon bar's flags are read through
 * MainCanvasTest.field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import server.Server;

/** Room lists in the MIDlet started headless against the server replacement. */
public class RoomListsTest {
	/**
	 * These are shared by every test; a test that changes a screen's size or device state must
	 * undo it.
	 */
	static Server server;
	static Path data;
	static RoomScreen room;

	@BeforeClass
	public static void start() throws Exception {
		// A copy, because failedEntriesComeAgainOnRetry moves rooms/2.txt.
		data = Started.data("rooms");
		server = new Server(0, data);
		server.start();
		System.setProperty("microedition.locale", "en");
		Started.midlet(server.port());
		// the start's set-up has run and the map shows
		Started.waitFor(() -> shown() instanceof MapCanvas);
		room = (RoomScreen) Screens.controller.getScreen(Screens.ROOM);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static Object shown() {
		return Screens.controller.canvas.gameScreen;
	}

	/**
	 * A short alias for Started.waitFor, which polls up to 200 × 50 ms and treats a
	 * NullPointerException as not ready yet.
	 */
	static boolean waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
		return Started.waitFor(c);
	}

	// each test starts once the other's requests are answered, with its notices and slots dropped
	@Before
	public void idle() throws Exception {
		// The queue's private items Vector must be empty before the room is reset.
		assertTrue(waitFor(() -> ((java.util.Vector) MainCanvasTest.field(RequestQueue.class, Connection.getInstance().queue, "items")).isEmpty()));
		Thread.sleep(500);
		room.reset(true);
		while (Screens.controller.getPendingText() != null);
	}

	@Test
	public void listOpensSlotLoadsAndPages() throws Exception {
		room.start(1, null, null);
		// Screen 504 is the list the room shows first.
		assertTrue("shown " + shown(), waitFor(() -> shown() == Screens.controller.getScreen(504)));
		assertEquals(2, room.entries.length);
		assertEquals("City", room.entries[0].label);
		// City is at index 0; choosing it starts loading its slot.
		assertEquals(0, room.indexOf("City", true));
		// the notice of reply 31 comes first, its OK opens the entry
		assertTrue(waitFor(() -> shown() instanceof ConfirmScreen && room.currentSlot.slotStates[6] == 2));
		room.onStart();
		ReaderScreen reader = (ReaderScreen) Screens.controller.getScreen(500);
		assertTrue(shown() == reader);
		// Cursor 0 reads entry 1.
		assertEquals("Text of entry 1.", room.getPageText());
		// the reader's next and previous buttons page through the entries, its bar counts them
		javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 400).getGraphics();
		// Paints until the counter reads "1/7": entry 1 of the seven in the slot.
		assertTrue(waitFor(() -> { reader.paint(g); return "1/7".equals(MainCanvasTest.field(ReaderScreen.class, reader, "pageBuffer").toString()); }));
		// items2[1] moves forward, so the cursor goes from 0 to 1.
		reader.onMenuItem((Item) ((Object[]) MainCanvasTest.field(ReaderScreen.class, reader, "items2"))[1]);
		assertEquals(1, room.currentSlot.cursor);
		assertEquals("Text of entry 2.", room.getPageText());
		assertTrue(waitFor(() -> { reader.paint(g); return "2/7".equals(MainCanvasTest.field(ReaderScreen.class, reader, "pageBuffer").toString()); }));
		// the icon bar (registry only) shows the entry's flags
		Screens.controller.showScreen(Screens.ICON_BAR);
		IconBarScreen bar = (IconBarScreen) shown();
		assertEquals(2, ((Byte) MainCanvasTest.field(IconBarScreen.class, bar, "flags")).intValue());
		Screens.controller.showPreviousScreen();
		assertTrue(shown() == reader);
		// items2[2] moves back, so the cursor returns to 0.
		reader.onMenuItem((Item) ((Object[]) MainCanvasTest.field(ReaderScreen.class, reader, "items2"))[2]);
		assertEquals(0, room.currentSlot.cursor);
		// From cursor 0, forward gives 0 (moved), back gives 0 (moved back to 0), and a further
		// back gives -1, leaving the cursor at 0.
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
		// Moving the file out makes the server fail the Park slot's entry; it is moved back before
		// the retry.
		Path slot = data.resolve("rooms/2.txt"), away = data.resolve("2.away");
		Files.move(slot, away);
		// Park is the second of the two entries.
		assertEquals(1, room.indexOf("Park", true));
		// the retry dialog is made by the program's thread before the test asks for it
		assertTrue(waitFor(() -> shown() instanceof ConfirmScreen && room.currentSlot.slotStates[2] == 0));
		assertTrue(shown() == Screens.viewOf(Screens.controller.getScreen(502)));
		assertEquals(0, room.currentSlot.slotStates[0]);
		Files.move(away, slot);
		// Answers the retry dialog once the file is back.
		room.onStart();
		assertTrue(waitFor(() -> room.currentSlot.slotStates[0] == 2 && room.active));
		assertEquals("", room.getPageText());
		// Forward gives -1 while slot 1 has not yet reached state 2. Once it has, the same move
		// gives 0 and shows the lake entry.
		assertEquals(-1, room.move(true, false));
		assertTrue(waitFor(() -> room.currentSlot.slotStates[1] == 2));
		assertEquals(0, room.move(true, false));
		assertEquals("Text of the lake.", room.getPageText());
	}

	// room list 1 in mode 1, its first entry read; returns the reader
	static ReaderScreen openCity() throws Exception {
		// Tests that need the reader on City's first entry start from here.
		room.start(1, null, null);
		assertTrue(waitFor(() -> shown() == Screens.controller.getScreen(504)));
		assertEquals(0, room.indexOf("City", true));
		assertTrue(waitFor(() -> shown() instanceof ConfirmScreen && room.currentSlot.slotStates[6] == 2));
		room.onStart();
		return (ReaderScreen) Screens.controller.getScreen(500);
	}

	@Test
	public void listKeysOneAndTwoGoOnInMode1() throws Exception {
		room.start(1, null, null);
		assertTrue(waitFor(() -> shown() == Screens.controller.getScreen(504)));
		// mode 1 builds no options, so the option shortcuts do not apply
		MenuScreen list = (MenuScreen) shown();
		// Neither key may change the screen or close the list.
		list.pressKey('1');
		list.pressKey('2');
		// the list still opens its slot
		assertEquals(0, room.indexOf("City", true));
		assertTrue(waitFor(() -> shown() instanceof ConfirmScreen && room.currentSlot.slotStates[6] == 2));
	}

	@Test
	public void iconBarWrapsIconsAfterAFlagGapOnANarrowScreen() throws Exception {
		openCity();
		// Each step waits for the next slot to load before moving, so after four steps the cursor
		// is on entry 5.
		for (int i = 0; i < 4; i++) {
			final int next = i + 1;
			assertTrue(waitFor(() -> room.currentSlot.slotStates[next] == 2));
			assertEquals(0, room.move(true, false));
		}
		// entry 5 has flags 5: the first and third icons, the second entry empty
		Screens.controller.showScreen(Screens.ICON_BAR);
		IconBarScreen bar = (IconBarScreen) shown();
		Screens.controller.showPreviousScreen();
		assertEquals(5, ((Byte) MainCanvasTest.field(IconBarScreen.class, bar, "flags")).intValue());
		// The third icon's height is what a wrapped second row adds.
		int iconHeight = ((javax.microedition.lcdui.Image[]) MainCanvasTest.field(IconBarScreen.class, bar, "icons"))[2].getHeight();
		javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 400).getGraphics();
		// The bar's size is saved so it can be restored, because the bar is shared by later tests.
		int w = bar.width, h = bar.height;
		bar.paint(g);
		// The content height with all icons on one row at full width.
		int oneRow = (Integer) MainCanvasTest.field(ScrollableList.class, bar, "contentHeight");
		// the first icon fits, the third would cross the left edge: it starts a second row
		bar.resize(5 * Screen.UNIT + 31, h);
		try {
			bar.paint(g);
			assertEquals(oneRow + iconHeight + Screen.UNIT, ((Integer) MainCanvasTest.field(ScrollableList.class, bar, "contentHeight")).intValue());
		} finally {
			bar.resize(w, h);
		}
	}

	@Test
	public void unreadableEntryReplyFailsWithItsError() throws Exception {
		openCity();
		// A request with count 1; reply type 9 then comes with a one-byte body that is too short
		// to read.
		NetMessage request = new NetMessage();
		request.count = 1;
		room.onMessage(request, (byte) 9, new byte[] {0});
		// The read failure is kept as the exception class name in status.
		assertEquals("java.io.EOFException", room.status);
		// Stops the room so the next test starts clean.
		room.onStop();
	}

	@Test
	public void readerTakesKeysOnAKeyOnlyDevice() throws Exception {
		ReaderScreen reader = openCity();
		assertTrue(shown() == reader);
		Object device = org.microemu.device.DeviceFactory.getDevice();
		// Turns off pointer events through reflection, so the reader acts as on a key-only device;
		// the finally restores it for the shared device.
		java.lang.reflect.Field touch = org.microemu.device.impl.DeviceImpl.class.getDeclaredField("hasPointerEvents");
		touch.setAccessible(true);
		touch.setBoolean(device, false);
		try {
			int x = reader.cursorX, y = reader.cursorY;
			reader.pressKey(0x30000);
			reader.releaseKey(0x30000);
			// Passes if the key press moved the cursor on either axis.
			assertTrue(reader.cursorX != x || reader.cursorY != y);
		} finally {
			touch.setBoolean(device, true);
		}
	}
}
