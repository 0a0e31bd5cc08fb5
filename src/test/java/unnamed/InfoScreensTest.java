package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The info screens on a headless MainCanvas, made as the registry makes them: (id, model). */
public class InfoScreensTest {
	static Vector calls = new Vector();

	@BeforeClass
	public static void start() throws Exception {
		if (MainCanvasTest.canvas == null) MainCanvasTest.start();
		Canvas2.engine = Canvas2.controller = (GameContext) Proxy.newProxyInstance(GameContext.class.getClassLoader(),
				new Class[] {GameContext.class}, (p, m, a) -> {
					calls.addElement(m.getName() + (a == null ? "" : java.util.Arrays.asList(a)));
					return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
	}

	static void show(Screen s) {
		s.initItems();
		MainCanvasTest.canvas.show(s);
		s.onShow();
	}

	static int lines(Screen s, String field) throws Exception {
		return ((LineIterator) MainCanvasTest.field(s.getClass(), s, field)).lineCount;
	}

	@Test
	public void confirmLaysOutMessageAndOkCancelReachListener() throws Exception {
		LocationSource src = new LocationSource(3, Canvas2.engine);
		src.message = "one two three four five six seven eight nine ten eleven twelve thirteen";
		src.okLabel = 381;
		src.cancelLabel = 380;
		final int[] got = new int[2];
		src.listener = new StateListener() {
			public void onStart() { got[0]++; }
			public void onStop() { got[1]++; }
		};
		ConfirmScreen s = new ConfirmScreen(9, src);
		show(s);
		assertTrue(lines(s, "textBlock") > 1);
		assertTrue(calls.contains("setLimit[15]"));
		Item ok = (Item) MainCanvasTest.field(ConfirmScreen.class, s, "okButton");
		assertEquals(StringTable.get(381), ok.label);
		MainCanvasTest.key(0x50000);
		assertEquals(1, got[0]);
		s.onItemSelected((Item) MainCanvasTest.field(ConfirmScreen.class, s, "cancelButton"));
		assertEquals(1, got[1]);
		s.onItemSelected(ok);
		assertEquals(2, got[0]);
	}

	@Test
	public void imageScreenWrapsItsText() throws Exception {
		ImageContent c = new ImageContent(4, Canvas2.engine);
		c.text = "a caption below the image that needs more than one line on this screen";
		ImageScreen s = new ImageScreen(10, c);
		show(s);
		assertTrue(lines(s, "bodyText") > 1);
		assertEquals(6, s.screenState);
	}

	@Test
	public void mapInfoListsEntriesAndRunsTheChosenAction() throws Exception {
		Preferences p = new Preferences(5, Canvas2.engine);
		p.entries.addElement("first");
		p.entries.addElement("second");
		p.itemCount = 2;
		p.actions = new int[] {4, 7};
		MapInfoScreen s = new MapInfoScreen(11, p);
		show(s);
		assertTrue(lines(s, "headerText") > 0);
		Item[] rows = (Item[]) MainCanvasTest.field(MapInfoScreen.class, s, "rows");
		assertEquals(-1, rows[0].position);
		s.onItemSelected(rows[1]);
		assertTrue(calls.contains("select[5, 7]"));
		p.itemCount = 0;
		s.onHide();
		s.onShow();
		assertTrue(calls.contains("showMessage[null, " + StringTable.get(6) + ", 4]"));
	}
}
