package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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

	@Test
	public void rowsStartAtTheTopOfTheView() throws Exception {
		DirectionsScreen d = open();
		ListItem vp = (ListItem) field(d, "viewport");
		Item top = (Item) field(d, "topItem");
		assertTrue(vp.top + top.itemTop < (d.viewTop + d.viewBottom) / 2);
	}

	// A single-column list of the rows a and c, with a hidden row b between them when asked
	static ItemList rows(boolean hidden) {
		ItemList list = new ItemList(0, null, 2) {};
		list.addItems(new Item[] {new Item(1, "a"), new Item(2, "b"), new Item(3, "c")});
		if (hidden) list.setItemChecked(2, false);
		else list.removeItem(list.findItemById(2));
		list.resize(app.canvas.width, app.canvas.height);
		return list;
	}

	@Test
	public void aHiddenRowLeavesTheShownRowsSpreadAsWithoutIt() throws Exception {
		ItemList without = rows(false), with = rows(true);
		assertTrue(without.findItemById(3).itemTop > without.findItemById(1).itemBottom + 10);
		assertEquals(without.findItemById(3).itemTop, with.findItemById(3).itemTop);
	}

	@Test
	public void aTapReleasedOnAnEmptyListIsTakenQuietly() throws Exception {
		ItemList empty = new ItemList(0, null, 0) {};
		app.canvas.setScreen(empty);
		ListItem vp = (ListItem) field(empty, "viewport");
		int x = vp.left + 5, y = vp.top + 5;
		((BridgeImpl) app.canvas).pointerPressed(x, y);
		try {
			empty.pointerReleased(x, y + vp.height / 2);
		} finally {
			Arrows.pointerX = Arrows.pointerY = -1;
			app.showScreen(Screens.MAP);
		}
		assertNull(empty.getSelectedItem());
	}

	@Test
	public void aDragFromBelowTheBandScrollsByItsOwnLength() throws Exception {
		ScrollableList s = new ScrollableList(0, null) {
			public void paint(Graphics g) {
				beginClip(g);
				paintContent(g, 1000);
			}
		};
		app.canvas.setScreen(s);
		try {
			s.paint(Image.createImage(s.viewWidth, s.viewHeight).getGraphics());
			for (int i = 0; i < 3; i++) s.scrollByKey(0x30000);
			int offset = (Integer) MainCanvasTest.field(ScrollableList.class, s, "scrollOffset");
			int bottom = (Integer) MainCanvasTest.field(ScrollableList.class, s, "bottomY");
			int middle = ((Integer) MainCanvasTest.field(ScrollableList.class, s, "topY") + bottom) / 2;
			int below = bottom + (Integer) MainCanvasTest.field(ScrollableList.class, null, "touchSlop") + 2;
			int x = s.viewWidth >> 1;
			// a press and release in the middle of the band, then a press below it and a drag up by 4
			s.pointerPressed(x, middle);
			s.pointerReleased(x, middle);
			s.pointerPressed(x, below);
			s.pointerDragged(x, below - 4);
			assertEquals(offset + 4, MainCanvasTest.field(ScrollableList.class, s, "scrollOffset"));
		} finally {
			app.showScreen(Screens.MAP);
		}
	}
}
