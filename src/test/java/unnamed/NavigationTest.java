package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import server.Server;

/** Directions and guidance in the MIDlet started headless against the server replacement. */
public class NavigationTest {
	static Server server;
	static AppController app;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server(0, Files.createTempDirectory("nav"));
		server.start();
		System.setProperty("microedition.locale", "en");
		app = Started.midlet(server.port());
		// the start's set-up has run and the map shows
		Started.waitFor(() -> app.canvas.gameScreen instanceof MapCanvas);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static Object shown() {
		return app.canvas.gameScreen;
	}

	static boolean waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
		return Started.waitFor(c);
	}

	// A position from the GPS device, as the location source hears it
	static void fix(int lat, int lon) throws Exception {
		located(new javax.microedition.location.QualifiedCoordinates(lat / 1e6, lon / 1e6, 0f, 10f, 10f));
		waitFor(() -> app.session.localStamp.latE6 == lat && app.session.localStamp.lngE6 == lon);
	}

	static void located(javax.microedition.location.QualifiedCoordinates at) {
		app.startGps();
		((GpsLocationSource) app.session.profile).locationUpdated(null, new javax.microedition.location.Location(at, 0f, 0f));
	}

	static void tap(int x, int y) {
		((BridgeImpl) app.canvas).pointerPressed(x, y);
		((BridgeImpl) app.canvas).pointerReleased(x, y);
	}

	static DisplayItem place(int lat, int lon) {
		DisplayItem p = new MapPoint((byte) 11);
		p.latitude = lat;
		p.longitude = lon;
		return p;
	}

	static GuidanceScreen drive(int lat, int lon) throws Exception {
		((MapModel) app.getScreen(Screens.MAP)).open(place(lat, lon), "x");
		assertTrue(waitFor(() -> shown() instanceof DirectionsScreen));
		((DirectionsScreen) shown()).onCommand(new Command(1));
		assertTrue(waitFor(() -> shown() instanceof GuidanceScreen));
		return (GuidanceScreen) shown();
	}

	@Test
	public void placeOnMapToGuidanceAndBack() throws Exception {
		fix(32000000, 34800000);
		app.start();
		((MapModel) app.getScreen(Screens.MAP)).open(place(32010000, 34805000), "x");
		assertTrue(waitFor(() -> shown() instanceof DirectionsScreen));
		assertEquals("32010000,34805000", app.describeLocation(false, 1));
		GuidanceScreen nav = drive(32010000, 34805000);
		NavigationState s = app.session.navigationState;
		assertTrue(waitFor(() -> nav.lastGpsFix()));
		assertEquals("Go on", s.getText());
		assertTrue(s.routeText.startsWith("1.6 km"));
		int far = s.distance;
		// along the meridian, past the first points
		fix(32003000, 34800000);
		assertTrue(waitFor(() -> s.distance != far && "Go on".equals(s.getText())));
		fix(32009000, 34800000);
		assertTrue(waitFor(() -> "Turn right".equals(s.getText()) && s.distance == 111));
		assertEquals(1, nav.state);
		// the touch bar's left button shows the menu each time, whose sound row acts
		PopupMenu p = app.canvas.worldView;
		boolean sound = UserSettings.soundOn;
		for (int i = 0; i < 2; i++) {
			boolean was = UserSettings.soundOn;
			tap(((BaseWidget) MainCanvasTest.field(MenuBar.class, app.canvas.menuView, "leftButton")).left + 2, app.canvas.height - app.canvas.menuView.viewHeight() / 2);
			assertTrue(waitFor(() -> p.selected && !p.enabled && (Integer) MainCanvasTest.field(PopupMenu.class, p, "contentWidth") > 0));
			tap(30, p.scrollX + ServerParams.maxBufferSize + 1 + 3 * (Integer) MainCanvasTest.field(PopupMenu.class, p, "itemHeight") / 2);
			assertTrue(waitFor(() -> !p.selected && UserSettings.soundOn != was));
		}
		// menu: sound, night mode, show on map, quit
		nav.onItemSelected(nav.menuItems[1]);
		assertEquals(!sound, UserSettings.soundOn);
		nav.onItemSelected(nav.menuItems[11]);
		assertTrue(UserSettings.nightMode && app.getClass() != null);
		nav.onItemSelected(nav.menuItems[11]);
		assertFalse(UserSettings.nightMode);
		// row 371 opens screen 101, which no file describes: guidance stays
		nav.onItemSelected(nav.menuItems[12]);
		assertSame(nav, shown());
		// recalculated from the position: the turn is the next point
		nav.onItemSelected(nav.menuItems[7]);
		GameState game = (GameState) app.getScreen(Screens.NAV);
		assertTrue(waitFor(() -> MainCanvasTest.field(GameState.class, game, "request") == null && "Turn right".equals(s.getText()) && s.distance == 111 && shown() == nav));
		nav.onItemSelected(nav.menuItems[2]);
		assertTrue(shown() instanceof DirectionsScreen);
		((DirectionsScreen) shown()).onCommand(new Command(3));
		MapModel map = (MapModel) app.getScreen(Screens.MAP);
		assertSame(Screens.viewOf(map), shown());
		assertTrue(map.count > 3);
		assertNotNull(((MapCanvas) shown()).routeMarkers);
		GuidanceScreen again = drive(32010000, 34805000);
		again.onItemSelected(again.menuItems[13]);
		assertSame(Screens.viewOf(map), shown());
		assertFalse(app.getScreen(Screens.NAV) instanceof GameState && ((GameState) app.getScreen(Screens.NAV)).isReady());
	}

	@Test
	public void noFixOffRouteAndTimeoutDialog() throws Exception {
		fix(32000000, 34800000);
		GuidanceScreen nav = drive(32000000, 34810000);
		GameState game = (GameState) app.getScreen(Screens.NAV);
		assertTrue(waitFor(() -> nav.lastGpsFix() && nav.state == 1));
		// repaints leave the arrow where the update put it
		int[][] arrow = (int[][]) MainCanvasTest.field(NavigationScreen.class, nav, "compassData");
		String at = java.util.Arrays.deepToString(arrow);
		for (int i = 0; i < 3; i++) nav.drawCompass(javax.microedition.lcdui.Image.createImage(nav.width, nav.height).getGraphics(), true);
		assertEquals(at, java.util.Arrays.deepToString(arrow));
		// no fix: the route's text instead of the arrow
		located(null);
		assertTrue(waitFor(() -> !nav.lastGpsFix() && nav.state == 3));
		// off the route: the timeout dialog, paused it stays
		fix(32005000, 34805000);
		assertTrue(waitFor(() -> nav.dialogShown));
		game.timeout.pauseTimer();
		Thread.sleep(1500);
		assertTrue(nav.dialogShown);
		// its message shows (light pixels) on the line under its title
		javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(nav.width, nav.height);
		javax.microedition.lcdui.Graphics g = shot.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, nav.width, nav.height);
		nav.drawDialog(g);
		int y = (Integer) MainCanvasTest.field(NavigationScreen.class, nav, "navDialogY"), gap = (Integer) MainCanvasTest.field(NavigationScreen.class, nav, "shoulderLeftX");
		int line = ServerParams.quinaryBuffer.height;
		int[] band = new int[nav.width * line];
		shot.getRGB(band, 0, nav.width, 0, y + 2 * gap + line, nav.width, line);
		assertTrue(java.util.Arrays.stream(band).anyMatch(c -> (c & 0xFF) > 0x80));
		// the buttons end a gap above its bottom, also where the body font is taller than the system's bold one (an S850's padding)
		java.lang.reflect.Field body = NavigationScreen.class.getDeclaredField("textFont");
		body.setAccessible(true);
		body.set(nav, new FontSet(javax.microedition.lcdui.Font.getFont(0, javax.microedition.lcdui.Font.STYLE_BOLD, 0), 0, 7, 0, 0));
		nav.sizeChanged(nav.width, nav.height);
		BaseWidget button = (BaseWidget) MainCanvasTest.field(NavigationScreen.class, nav, "navBtnHighlight");
		assertEquals((Integer) MainCanvasTest.field(NavigationScreen.class, nav, "navDialogY") + (Integer) MainCanvasTest.field(NavigationScreen.class, nav, "navDialogHeight") - gap, button.bottom);
		body.set(nav, ServerParams.quinaryBuffer);
		nav.sizeChanged(nav.width, nav.height);
		// resumed it asks for the route again from the position
		game.timeout.resumeTimer();
		assertTrue(waitFor(() -> !nav.dialogShown && "Go on".equals(app.session.navigationState.getText()) && app.session.navigationState.distance < 700));
		game.quit();
	}
}
