package unnamed;

/**
 * The other versions' name for Arrows, with the wrap into a TextLayout they call.
 */
public class Layout extends Arrows {
	public static TextLayout wrap(String text, Font2 font, int maxLines, int width) {
		TextLayout t = new TextLayout();
		t.setText(text);
		return wrap(t, font, maxLines, width);
	}

	public static TextLayout wrap(TextLayout t, Font2 font, int maxLines, int width) {
		t.wrap(font, maxLines, width);
		return t;
	}

	// Issue 7: map
	public static void fillArrow(javax.microedition.lcdui.Graphics g, int x, int y, int size, int dir) {
		arrow(g, x, y, size, dir, true);
	}

	public static void strokeArrow(javax.microedition.lcdui.Graphics g, int x, int y, int size, int dir) {
		arrow(g, x, y, size, dir, false);
	}

	private static void arrow(javax.microedition.lcdui.Graphics g, int x, int y, int size, int dir, boolean fill) {
		boolean was = filled;
		filled = fill;
		drawArrow(g, x, y, size, dir);
		filled = was;
	}
}
