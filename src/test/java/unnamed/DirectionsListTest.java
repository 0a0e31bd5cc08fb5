package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The directions list driven by the canvas's keys and pointer, as the emulator gives them. */
public class DirectionsListTest {
	static AppController app;

	// the map shows, with a position from which guidance starts
	@BeforeClass
	public static void start() throws Exception {
		NavigationTest.start();
		app = NavigationTest.app;
		NavigationTest.fix(32000000, 34800000);
	}

	@AfterClass
	public static void stop() {
		NavigationTest.stop();
	}

	static DirectionsScreen open() throws Exception {
		((MapModel) app.getScreen(Screens.MAP)).open(NavigationTest.place(32010000, 34805000), "x");
		assertTrue(Started.waitFor(() -> app.canvas.gameScreen instanceof DirectionsScreen));
		return (DirectionsScreen) app.canvas.gameScreen;
	}

	static void key(int k) {
		app.canvas.keyPressed(k);
		app.canvas.keyReleased(k);
	}

	static Object field(ItemList list, String name) throws Exception {
		return MainCanvasTest.field(ItemList.class, list, name);
	}

	@Test
	public void arrowDragAndKeysReachTheLastRowWhichIsChosen() throws Exception {
		DirectionsScreen d = open();
		BridgeImpl canvas = (BridgeImpl) app.canvas;
		ListItem vp = (ListItem) field(d, "viewport");
		// a tap on the down arrow where it is drawn moves to the next row
		Item first = d.getSelectedItem();
		int x = vp.right - ServerParams.maxBufferSize, y = vp.bottom + 2 + ServerParams.maxBufferSize / 4;
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
		assertSame(first.next, d.getSelectedItem());
		// a drag up from the chosen row scrolls the rows under it
		Item row = d.getSelectedItem();
		int top = ((Item) field(d, "topItem")).index;
		canvas.pointerPressed(vp.left + 5, vp.top + row.itemTop + 2);
		for (y = vp.top + row.itemTop; y > vp.top; y -= 4) canvas.pointerDragged(vp.left + 5, y);
		canvas.pointerReleased(vp.left + 5, y);
		assertTrue(((Item) field(d, "topItem")).index > top);
		// the keys go on down to the last row; select picks it: guidance from the place
		Item last = ((Item[]) MainCanvasTest.field(DirectionsScreen.class, d, "menuItems"))[6];
		for (int i = 0; i < 20 && d.getSelectedItem() != last; i++) key(-2);
		assertSame(last, d.getSelectedItem());
		key(-5);
		assertTrue(Started.waitFor(() -> app.canvas.gameScreen instanceof GuidanceScreen));
		((GameState) app.getScreen(Screens.NAV)).quit();
	}

	@Test
	public void backSoftKeyGoesBackToTheMap() throws Exception {
		open();
		key(-7);
		assertSame(Screens.viewOf(app.getScreen(Screens.MAP)), app.canvas.gameScreen);
	}
}
