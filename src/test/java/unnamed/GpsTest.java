package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import server.Server;

/** The MIDlet started headless on a track of ten positions and then a lost fix, with BlueCove's emulator as its stack. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GpsTest {
	static Server server;
	static AppController app;

	@BeforeClass
	public static void start() throws Exception {
		// Each thread gets its own emulated stack. The default stack ID is set to this thread's,
		// so threads that have none of their own use this one.
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		Path dir = Files.createTempDirectory("gps");
		StringBuilder track = new StringBuilder();
		// Each step adds 0.002 degrees to both coordinates, so the position moves steadily north
		// and east.
		for (int i = 1; i <= 10; i++) track.append(0.002 * i).append(',').append(0.002 * i).append('\n');
		// Sixty "0,0" lines, each read as a lost fix, keep the fix lost for the tests that follow.
		for (int i = 0; i < 60; i++) track.append("0,0\n");
		Files.write(dir.resolve("track.txt"), track.toString().getBytes());
		server = new Server(0, Paths.get("stubs/server/data"));
		server.start();
		System.setProperty("microedition.locale", "en");
		System.setProperty("location.track", dir.resolve("track.txt").toString());
		app = Started.midlet(server.port());
		// Setup ends only once the session has a profile, so the tests start with a location
		// source in place.
		waitFor(() -> app.session.profile != null);
	}

	@AfterClass
	public static void stop() {
		server.stop();
		EmulatorTestsHelper.stopInProcessServer();
	}

	static boolean waitFor(Callable<Boolean> c) throws Exception {
		return Started.waitFor(c);
	}

	static MapCanvas map() {
		return (MapCanvas) Screens.viewOf(app.getScreen(Screens.MAP));
	}

	@Test
	public void feedMovesTheMarkerAndThePanel() throws Exception {
		// gpsState 1 and fixed marker 3 in state 1 mean a fix is held and its marker is on the
		// map.
		assertTrue(waitFor(() -> app.gpsState == 1 && map().fixedMarkers[3].state == 1));
		GpsFix fix = new GpsFix();
		// refreshWithin copies the current fix. Because the track raises both coordinates, the
		// wait passes only when a later fix has a greater latitude and the marker has moved right.
		app.session.refreshWithin(fix, 60);
		int lat = fix.latE6, x = map().fixedMarkers[3].x;
		assertTrue(waitFor(() -> app.session.localStamp.latE6 > lat && map().fixedMarkers[3].x > x));
		// Every track position is below 0.1 degrees (the largest is 0.02), so the shown
		// coordinates start with "0.0".
		assertTrue(app.gpsInfo.getCoordinates().startsWith("0.0"));
		GpsStatus status = new GpsStatus();
		app.readStatus(status);
		assertEquals(1, status.fix);
		// a tap on the tab opens the panel, which shows the fix and closes on its timer
		assertTrue(waitFor(() -> app.canvas.gpsPanel != null));
		GpsStatusPanel panel = app.canvas.gpsPanel;
		// A tap at the bottom centre of the canvas must be taken by tapGps.
		assertTrue(app.canvas.tapGps(app.canvas.width / 2, app.canvas.height - 1));
		// The panel reaches state 2 and shows the coordinates with a leading space, then falls
		// back to 0 when its timer closes it.
		assertTrue(waitFor(() -> panel.state == 2));
		String coords = new String((char[]) MainCanvasTest.field(GpsStatusPanel.class, panel, "coordsText"));
		assertTrue(coords, coords.startsWith(" 0.0"));
		assertTrue(waitFor(() -> panel.state == 0));
	}

	@Test
	public void lostFixHidesTheMarker() throws Exception {
		// gpsState 2 comes once the track reaches its "0,0" lines; the marker leaves the map and
		// the coordinates read "--".
		assertTrue(waitFor(() -> app.gpsState == 2));
		assertTrue(waitFor(() -> map().fixedMarkers[3].state == 0));
		assertEquals("--", app.gpsInfo.getCoordinates());
		GpsStatus status = new GpsStatus();
		app.readStatus(status);
		assertEquals(0, status.fix);
	}

	/**
	 * Shows the Bluetooth screen, checks that it is current, and selects its scan row directly,
	 * which starts a device search.
	 */
	static BluetoothScreen bluetooth() throws Exception {
		app.showScreen(Screens.BLUETOOTH);
		BluetoothScreen screen = (BluetoothScreen) Screens.viewOf(app.getScreen(Screens.BLUETOOTH));
		assertTrue(app.canvas.gameScreen == screen);
		screen.onItemSelected((Item) MainCanvasTest.field(BluetoothScreen.class, screen, "scanItem"));
		return screen;
	}

	@Test
	public void screenListsAndConnectsToTheReceiver() throws Exception {
		// A second emulated stack on its own thread offers a serial-port service (UUID 0x1101)
		// named GPS. It accepts one connection, writes one NMEA sentence, and closes after half a
		// second. The finally block shuts that thread's stack down even if a step throws.
		Thread gps = EmulatorTestsHelper.runNewEmulatorStack(() -> {
			try {
				StreamConnectionNotifier n = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + new UUID(0x1101) + ";name=GPS");
				StreamConnection c = n.acceptAndOpen();
				OutputStream out = c.openOutputStream();
				out.write("$GPGGA,123519.000,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n".getBytes());
				out.flush();
				Thread.sleep(500);
				c.close();
				n.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				BlueCoveImpl.shutdownThreadBluetoothStack();
			}
		});
		BluetoothScreen screen = bluetooth();
		BluetoothModel model = (BluetoothModel) app.getScreen(Screens.BLUETOOTH);
		// State 3 with exactly one row: the search found only the emulated receiver, and the row
		// shows its name.
		assertTrue(waitFor(() -> model.state == 3 && screen.getItemCount() == 1));
		Item row = screen.findItemById(0);
		assertTrue(row instanceof MenuItem);
		assertEquals(model.getDeviceName(), row.text);
		// Clicking the row connects; the wait ends once the model holds a connection while in
		// state 3.
		screen.onItemClick(row);
		assertTrue(waitFor(() -> model.state == 3 && model.connection != null));
		assertEquals(0, model.mode);
		// The test ends only after the receiver thread has closed its side and shut down its
		// stack.
		gps.join();
	}

	@Test
	public void scanFindingNothingShowsItsMessage() throws Exception {
		// No emulated device exists yet, so the search finds nothing: an Alert with string 1 shows
		// and the device list is empty.
		Display display = Display.getDisplay(app.platform);
		bluetooth();
		assertTrue(waitFor(() -> display.getCurrent() instanceof Alert && StringTable.get(1).equals(((Alert) display.getCurrent()).getString())));
		assertEquals(0, ((BluetoothModel) app.getScreen(Screens.BLUETOOTH)).devices.size());
	}
}
