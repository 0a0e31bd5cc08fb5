/*
 * Launches the MIDlet through MicroEmulator's Headless runner with file-backed record stores.
 * MicroEmulator's home is redirected to a temporary folder, and a JAD copy names a free port for
 * the server. Tests run in name order, so the "a" test runs first. It sees a failed download with
 * no listener, then cancels a request that a holding server never answers. The "b" test then
 * serves the real data, completes set-up, goes through pause, resume and destroy, and relaunches
 * to check the stored language. listMode is set to 0 before the launch, so the language list
 * shows, and is put back to 1 afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import midlet.SamsungTouch;
import server.Server;

/** First-run set-up through the language list (listMode 0) in the MIDlet started headless, its record stores in a temporary folder. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SetUpTest {
	static Path dir;
	static File jad, oldHome;
	static Field meHome;
	static int port;
	static SamsungTouch midlet;
	static AppController app;

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("setup");
		// Config's private static meHome is swapped by reflection, and the old value is kept for
		// stop.
		meHome = org.microemu.app.Config.class.getDeclaredField("meHome");
		meHome.setAccessible(true);
		oldHome = (File) meHome.get(null);
		meHome.set(null, dir.toFile());
		// The socket is opened and closed only to learn a free port; nothing listens there until a
		// test binds it.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		jad = dir.resolve("t.jad").toFile();
		// Every "18080" in the JAD text becomes the free port.
		Files.write(jad.toPath(), new String(Files.readAllBytes(Paths.get("src/main/resources/SamsungTouch.jad")), "UTF-8").replace("18080", "" + port).getBytes("UTF-8"));
		System.setProperty("java.awt.headless", "true");
		System.setProperty("polaris.emulator", "true");
		System.setProperty("device.model", "SGH-F480");
		AppSettings.listMode = 0;
		launch();
	}

	@AfterClass
	public static void stop() throws Exception {
		AppSettings.listMode = 1;
		meHome.set(null, oldHome);
		Files.walk(dir).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
	}

	static void launch() throws Exception {
		// File record stores let the relaunch in the second test read what the first run stored.
		org.microemu.app.Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "400", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "midlet.SamsungTouch"});
		midlet = (SamsungTouch) MIDletBridge.getCurrentMIDlet();
		// Polls for at most 100 × 50 ms until the controller and its first screen exist.
		for (int i = 0; i < 100 && ((app = (AppController) midlet.controller) == null || app.canvas.gameScreen == null); i++) Thread.sleep(50);
	}

	static void key(int k) {
		app.canvas.keyPressed(k);
		app.canvas.keyReleased(k);
	}

	// A tap on the list's row for AppSettings.languages[i]
	static void choose(int i) throws Exception {
		// The tap lands 5 px inside the list's left edge and 2 px below the top of item 1 + i, so
		// it hits that row.
		ItemList list = (ItemList) app.canvas.gameScreen;
		ListItem vp = (ListItem) MainCanvasTest.field(ItemList.class, list, "viewport");
		int x = vp.left + 5, y = vp.top + list.findItemById(1 + i).itemTop + 2;
		((BridgeImpl) app.canvas).pointerPressed(x, y);
		((BridgeImpl) app.canvas).pointerReleased(x, y);
	}

	/**
	 * Waits up to 200 × 50 ms for an Alert, then shows the canvas again so later taps reach it,
	 * and returns the alert's text.
	 */
	static String alert() throws Exception {
		Displayable shown = null;
		for (int i = 0; i < 200 && !((shown = Display.getDisplay(midlet).getCurrent()) instanceof Alert); i++) Thread.sleep(50);
		Display.getDisplay(midlet).setCurrent(app.canvas);
		return ((Alert) shown).getString();
	}

	@Test
	public void aFailedOrCancelledDownloadStaysOnTheList() throws Exception {
		LanguageMenu list = (LanguageMenu) app.canvas.gameScreen;
		ActivationScreen screen = (ActivationScreen) app.getScreen(214);
		// nothing listens: message 48, start() is not reached
		choose(3);
		assertEquals("48", alert());
		assertSame(list, app.canvas.gameScreen);
		// a server that holds the handshake: the back key cancels while the progress shows
		CountDownLatch asked = new CountDownLatch(1), release = new CountDownLatch(1);
		// Binds the JAD's port, so the next choice reaches this server.
		HttpServer hold = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		hold.createContext("/s/", ex -> {
			asked.countDown();
			// The handler blocks until release, so the progress screen stays up for the back key.
			try { release.await(); } catch (InterruptedException e) { }
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		hold.start();
		choose(3);
		// Waits until the request has actually reached the server before pressing back.
		asked.await();
		key(-11);
		// Polls up to 50 × 50 ms for the activation screen to stop running.
		for (int i = 0; i < 50 && screen.running; i++) Thread.sleep(50);
		assertFalse(screen.running);
		assertFalse(app.cancelProgress());
		assertSame(list, app.canvas.gameScreen);
		assertTrue(app.needsSetup);
		// Releases the blocked handler before stopping, so its thread ends.
		release.countDown();
		hold.stop(0);
	}

	@Test
	public void bChosenLanguageIsSetUpAndTheNextStartSkipsIt() throws Exception {
		// The original data folder is served directly, since this test writes nothing there.
		Server server = new Server(port, Paths.get("stubs/server/data"));
		server.start();
		try {
			choose(0);
			// another language than the detected one: the sets are kept, the map opens under message 117
			assertEquals("117", alert());
			assertSame(Screens.viewOf(app.getScreen(Screens.MAP)), app.canvas.gameScreen);
			for (String set : AppController.SETS) assertTrue(ResourceReader.hasContent(set));
			MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
			// Goes through the host's pause, resume and destroy, checking the flags each one sets.
			host.pauseApp();
			assertTrue(midlet.suspended);
			host.startApp();
			assertFalse(midlet.suspended);
			host.destroyApp(true);
			assertTrue(app.closing);
			// Cleared so that the value checked after the relaunch must come from the stored
			// set-up.
			Defaults.language = "";
			launch();
			assertEquals("enuk", Defaults.language);
			assertFalse(app.needsSetup);
			assertSame(Screens.viewOf(app.getScreen(Screens.MAP)), app.canvas.gameScreen);
		} finally {
			server.stop();
		}
	}
}
