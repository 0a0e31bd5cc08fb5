/*
 * Starts the whole MIDlet against a local server holding the map data, then drives the map screen
 * through digit keys, soft keys, pointer events and direct commands. start() waits until the game
 * screen is the map and its first image has loaded. fresh() then recentres before every test,
 * because all tests share one map, model and canvas. After each action the tests poll loaded() to
 * let the asynchronous image reply arrive. Tests that change static flags, model contents or
 * private fields restore them in finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Path;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import midlet.SamsungTouch;
import server.Server;

/** The map as start() opens it, in the MIDlet against the server replacement: keys, taps and the model's branches. */
public class MapTest {
	/**
	 * Set once by start() and shared by every test.
	 */
	static SamsungTouch midlet;
	static AppController app;
	static ScrollScreen map;
	static MapModel model;

	@BeforeClass
	public static void start() throws Exception {
		Path data = Started.data("map");
		// Port 0 lets the server pick a free port, which server.port() reads back.
		Server server = new Server(0, data);
		server.start();
		app = Started.midlet(server.port());
		midlet = (SamsungTouch) app.platform;
		// The && short-circuits, so the cast to MapCanvas inside loaded() runs only once the
		// screen is a ScrollScreen.
		Started.waitFor(() -> app.canvas.gameScreen instanceof ScrollScreen && loaded());
		map = (ScrollScreen) app.canvas.gameScreen;
		model = map.mapModel;
	}

	static boolean loaded() throws Exception {
		MapCanvas v = (MapCanvas) app.canvas.gameScreen;
		// Loaded means no model request is pending and the private mapImage has been set.
		return v.mapModel.getPending() == null && MainCanvasTest.field(MapCanvas.class, v, "mapImage") != null;
	}

	static MapRequest image() throws Exception {
		// The request behind the image now shown; tests compare its identity to tell a reused
		// image from a newly loaded one.
		return (MapRequest) MainCanvasTest.field(MapModel.class, model, "imageRequest");
	}

	// A digit key as the phone sends it: the map acts on its release; the reply's thread then redraws the view
	static void key(char k) throws Exception {
		app.canvas.keyPressed(k);
		app.canvas.keyReleased(k);
		for (int i = 0; i < 100 && !loaded(); i++) Thread.sleep(50);
		Thread.sleep(100);
	}

	// Each test starts on a new image at zoom 5 centred on 0,0, the cursor at the view's centre
	@Before
	public void fresh() throws Exception {
		Display.getDisplay(midlet).setCurrent(app.canvas);
		app.showScreen(Screens.MAP);
		Projection p = model.getProjector();
		// Two passes, to zoom 4 and then to 5, so the last pan is always a zoom change whatever
		// zoom the previous test left.
		for (int z = 4; z < 6; z++) {
			p.toGeo(map.viewWidth >> 1, map.viewHeight >> 1);
			// Uses the current zoom before the pan, not z, to turn the centre's coordinates into
			// pixel units.
			int u = Projection.unitsPerPixel(model.getZoom());
			model.panTo(z, p.lon / u, -p.lat / u);
			for (int i = 0; i < 100 && !loaded(); i++) Thread.sleep(50);
			Thread.sleep(100);
		}
		map.reset(1, true);
	}

	@Test
	public void startShowsTheMapImageAndPois() throws Exception {
		assertSame(Screens.viewOf(app.getScreen(Screens.MAP)), map);
		assertTrue(loaded());
		// The image is two view widths wide, so a pan of up to one view width can be served from
		// it.
		assertEquals(2 * map.viewWidth, image().width);
		// The server's map data yields six points of interest.
		assertEquals(6, model.getContexts().length);
	}

	@Test
	public void panInsideTheImageCutsTheViewPastItsEdgeLoadsANewOne() throws Exception {
		MapRequest first = image();
		key('6');
		// The first step of '6' still fits inside the image, so the request is unchanged; the
		// second goes past its edge.
		assertSame(first, image());
		key('6');
		assertNotSame(first, image());
		// The new image starts one view width further in longitude; with a view 240 pixels wide at
		// 10 units per pixel, that is 2400 units.
		assertEquals(first.longitude + map.viewWidth * Projection.unitsPerPixel(model.getZoom()), image().longitude);
		assertEquals(1, map.mode);
	}

	@Test
	public void dragPansAndTheMapComesBackWithItsMarkers() throws Exception {
		Projection p = model.getProjector();
		p.toGeo(map.viewWidth >> 1, map.viewHeight >> 1);
		int lon = p.lon, y = map.originY + 40;
		map.pointerPressed(100, y);
		// Drags from x 100 to 60 in steps of 10, 40 pixels in all, with the map in mode 2
		// meanwhile.
		for (int x = 90; x >= 60; x -= 10) map.pointerDragged(x, y);
		assertEquals(2, map.mode);
		map.pointerReleased(60, y);
		for (int i = 0; i < 100 && !loaded(); i++) Thread.sleep(50);
		Thread.sleep(100);
		assertEquals(1, map.mode);
		p.toGeo(map.viewWidth >> 1, map.viewHeight >> 1);
		// The 40-pixel drag moves the centre by 40 pixels' worth of longitude, e.g. 400 units at
		// 10 units per pixel.
		assertEquals(lon + 40 * Projection.unitsPerPixel(model.getZoom()), p.lon);
	}

	@Test
	public void zoomStopsAtZeroAndTwelve() throws Exception {
		// Thirteen presses would take zoom 5 below zero, so this checks that '7' stops at 0; the
		// '9' loop checks the cap at 12.
		for (int i = 0; i < 13; i++) key('7');
		assertEquals(0, model.getZoom());
		assertEquals(0, image().zoom);
		for (int i = 0; i < 13; i++) key('9');
		assertEquals(12, model.getZoom());
		assertEquals(12, image().zoom);
		// An out-of-range zoom is refused with 0 and leaves the zoom as it was.
		assertEquals(0, model.panTo(20, 0, 0));
		assertEquals(12, model.getZoom());
		// Command 0 opens the zoom slider, which puts the map in mode 3.
		map.runCommand(0);
		assertEquals(3, map.mode);
		StepSelector s = map.zoomSlider;
		// The centre of row 2 of the slider, counted from its top, which picks zoom 2.
		int y = map.originY + s.offsetY + 15 + 2 * s.rowHeight + s.rowHeight / 2;
		map.pointerPressed(20, y);
		map.pointerReleased(20, y);
		for (int i = 0; i < 100 && !loaded(); i++) Thread.sleep(50);
		assertEquals(1, map.mode);
		assertEquals(2, image().zoom);
	}

	@Test
	public void locateWithoutAFixStaysWithOneCentres() throws Exception {
		Projection p = model.getProjector();
		p.toGeo(map.viewWidth >> 1, map.viewHeight >> 1);
		int lat = p.lat, lon = p.lon;
		// Without a fix, requestLocate answers -1 and the '0' key leaves the centre where it was.
		assertEquals(-1, model.requestLocate());
		key('0');
		p.toGeo(map.viewWidth >> 1, map.viewHeight >> 1);
		assertEquals(lat, p.lat);
		assertEquals(lon, p.lon);
		GpsFix fix = ((Engine) app).session.localStamp;
		// Fills the shared session fix with a point offset from the centre, and count 1 makes it
		// count as a fix; reset() clears it afterwards.
		fix.latE6 = lat + 9000;
		fix.lngE6 = lon + 8000;
		fix.count = 1;
		key('0');
		p.toGeo(map.viewWidth >> 1, map.viewHeight >> 1);
		assertEquals(lat + 9000, p.lat);
		assertEquals(lon + 8000, p.lon);
		fix.reset();
	}

	@Test
	public void tappingAPoiShowsItsInfoAndOkGivesTheMapBack() throws Exception {
		PoiItem poi = model.getContexts()[0];
		model.getProjector().project(poi.latitude, poi.longitude, 0);
		// The projector gives coordinates inside the map area, so originY is added to reach canvas
		// coordinates.
		int x = model.getProjector().screenX, y = model.getProjector().screenY + map.originY;
		map.pointerPressed(x, y);
		map.pointerReleased(x, y);
		Displayable shown = null;
		for (int i = 0; i < 100 && !((shown = Display.getDisplay(midlet).getCurrent()) instanceof Alert); i++) Thread.sleep(50);
		// The alert text starts with the POI's label followed by a newline.
		assertTrue(((Alert) shown).getString().startsWith(poi.getLabel(true) + "\n"));
		// Dismisses the alert by calling the emulator's default Alert listener, read from its
		// private static field, with the dismiss command.
		java.lang.reflect.Field f = Alert.class.getDeclaredField("defaultListener");
		f.setAccessible(true);
		((javax.microedition.lcdui.CommandListener) f.get(null)).commandAction(Alert.DISMISS_COMMAND, shown);
		for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() != app.canvas; i++) Thread.sleep(50);
		assertSame(app.canvas, Display.getDisplay(midlet).getCurrent());
	}

	// The phone's keys: left soft key, down, select
	static void press(int code) {
		app.canvas.keyPressed(code);
		app.canvas.keyReleased(code);
	}

	@Test
	public void popupMenuKeysScrollToItsLastRowShownSelectedAndSelectPicksIt() throws Exception {
		PopupMenu p = app.canvas.worldView;
		// The zoom before the menu; choosing its last row must raise it by exactly one.
		int zoom = model.getZoom();
		press(-6);
		assertTrue(Started.waitFor(() -> p.selected && !p.enabled));
		// zoomLevel - 1 moves from the first row reach the last one.
		for (int i = 1; i < p.zoomLevel; i++) press(-2);
		// The list has scrolled so the last row sits at the bottom: with 12 rows and 5 visible,
		// the first visible row is 7.
		assertEquals(p.zoomLevel - (Integer) MainCanvasTest.field(PopupMenu.class, p, "visibleRows"), MainCanvasTest.field(PopupMenu.class, p, "firstVisible"));
		assertTrue(p.animating);
		assertEquals("428", p.selectedItem().text);
		press(-5);
		assertTrue(Started.waitFor(() -> !p.selected && model.getZoom() == zoom + 1 && loaded()));
	}

	@Test
	public void menuMarkerCommandsPlaceOpenRemoveAndClear() throws Exception {
		map.selectedMarker = null;
		// With no marker selected, command 2 places one, so the model and routeMarkers each hold
		// one.
		map.runCommand(2);
		assertEquals(1, model.getCount());
		assertEquals(1, map.routeMarkers.length);
		map.selectedMarker = map.routeMarkers[0];
		// open: the directions for the marker, then back to the map
		map.runCommand(4);
		assertTrue(app.canvas.gameScreen instanceof DirectionsScreen);
		app.showScreen(Screens.MAP);
		// Command 5 removes the selected marker, and command 6 clears them all, leaving
		// routeMarkers null each time.
		map.runCommand(5);
		assertEquals(0, model.getCount());
		assertNull(map.routeMarkers);
		map.selectedMarker = null;
		map.runCommand(2);
		assertNotNull(map.routeMarkers);
		map.runCommand(6);
		assertNull(map.routeMarkers);
	}

	// A keypad phone without touch: its digit keys still zoom
	@Test
	public void keysWorkWithoutTouch() throws Exception {
		java.lang.reflect.Field touch = MapCanvas.class.getDeclaredField("touchEnabled");
		touch.setAccessible(true);
		int zoom = model.getZoom();
		// touchEnabled is private to MapCanvas and is switched back on in finally, because the map
		// is shared.
		touch.setBoolean(map, false);
		try {
			key('9');
			assertEquals(zoom + 1, model.getZoom());
		} finally {
			touch.setBoolean(map, true);
		}
	}

	// The pin placed under the cursor and selected is painted with its frame
	@Test
	public void selectedPinIsPaintedWithItsFrame() throws Exception {
		MapSprite pin = map.fixedMarkers[4];
		pin.setPosition(map.cursorX, map.cursorY, false);
		map.selectedMarker = pin;
		javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(map.width, map.height);
		map.paintItems(shot.getGraphics());
		assertEquals(1, pin.state);
		int[] rgb = new int[1];
		// Samples the pixel two to the left of and above the pin's box, which is centred on its
		// position; (width + 1) >> 1 rounds half the width up, so a pin 15 wide at x 100 gives 100
		// - 8 - 2 = 90.
		shot.getRGB(rgb, 0, 1, pin.x - (pin.width + 1 >> 1) - 2, map.originY + pin.y - (pin.height + 1 >> 1) - 2, 1, 1);
		// Only the low 24 bits are compared, so the alpha byte is ignored and the frame pixel must
		// be black.
		assertEquals(0, rgb[0] & 0xFFFFFF);
		map.selectedMarker = null;
		// Clears the selection and redraws, so later tests start without the frame.
		map.refreshMap(false);
	}

	// A tap on the right part of a zoom label box picks that label's zoom
	@Test
	public void zoomLabelBoxTakesTapsOnItsRightPart() throws Exception {
		map.runCommand(0);
		assertEquals(3, map.mode);
		StepSelector s = map.zoomSlider;
		// Two pixels inside the right end of the label cell beside the slider, in the middle of
		// row 11, which picks zoom 11.
		int x = 5 + s.width + 10 + s.cellWidth - 2, y = map.originY + s.offsetY + 15 + 11 * s.rowHeight + s.rowHeight / 2;
		map.pointerPressed(x, y);
		map.pointerReleased(x, y);
		for (int i = 0; i < 100 && !loaded(); i++) Thread.sleep(50);
		assertEquals(11, image().zoom);
	}

	// Start on the directions of the only marker, on a large screen with sound and split preferred: mode 2 split
	@Test
	public void startWithOneEntryAndSplitDrivesModeTwoSplit() throws Exception {
		DisplayItem[] items = model.items;
		int count = model.count;
		// The model's entries and three static flags are saved here and put back in finally, since
		// other tests share them.
		boolean large = DeviceInfo.hasLargeScreen, sound = AppSettings.useSound, split = Defaults.preferSplit;
		GameState game = (GameState) app.getScreen(Screens.NAV);
		DisplayItem place = new MapPoint((byte) 11);
		model.items = new DisplayItem[0];
		model.count = 0;
		model.submit(place);
		model.open(place, "x");
		// A chained assignment that sets all three flags to true.
		DeviceInfo.hasLargeScreen = AppSettings.useSound = Defaults.preferSplit = true;
		try {
			((DirectionsScreen) app.canvas.gameScreen).onCommand(new Command(1));
			// Both the mode and the flags of the navigation state are checked to be 2 after the
			// directions command.
			assertEquals((byte) 2, MainCanvasTest.field(GameState.class, game, "mode"));
			assertEquals((byte) 2, MainCanvasTest.field(GameState.class, game, "flags"));
		} finally {
			DeviceInfo.hasLargeScreen = large;
			AppSettings.useSound = sound;
			Defaults.preferSplit = split;
			game.quit();
			model.items = items;
			model.count = count;
		}
	}

	@Test
	public void popupOpensDownwardOrUpwardAsInitializeAsks() throws Exception {
		PopupMenu down = new PopupMenu(), up = new PopupMenu();
		down.initialize(true, false);
		up.initialize(false, true);
		down.attach(map, app.canvas.menuView);
		up.attach(map, app.canvas.menuView);
		int top = down.scrollX;
		assertTrue(down.insertItem(2, new Item[] {new Item("a", 1, 1), new Item("b", 1, 2)}, null, 0));
		// Inserting rows into the popup that opens downward leaves its top, scrollX, where it was.
		assertEquals(top, down.scrollX);
		// The upward popup's private maxWidth stays below the canvas width.
		assertTrue((Integer) MainCanvasTest.field(PopupMenu.class, up, "maxWidth") < app.canvas.width);
	}

	@Test
	public void popupTakesThirtyEntriesBesideItsLeadingAndMainItems() throws Exception {
		PopupMenu p = new PopupMenu();
		p.initialize(false, false);
		p.attach(map, app.canvas.menuView);
		Item[] entries = new Item[30];
		for (int i = 0; i < 30; i++) entries[i] = new Item("e" + i, 1, 100 + i);
		Item main = new Item("main", 1, 99);
		assertTrue(p.insertItem(30, entries, main, 2));
		// Moving to the last row lands on main, so main comes after all thirty entries.
		for (int i = 1; i < p.zoomLevel; i++) p.moveSelection(0x30000);
		assertSame(main, p.selectedItem());
	}
}
