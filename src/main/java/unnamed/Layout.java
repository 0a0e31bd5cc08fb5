package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The other versions' name for Arrows, with the wrap into a TextLayout they call (TextUtils.wrapText,
 * breaking at spaces and newlines).
 */
public class Layout extends Arrows {
	private static final char[] NONE = {};
	private static final char[] NEWLINE = {'\n'};

	public static TextLayout wrap(String text, TextFont font, int maxLines, int width) {
		TextLayout t = new TextLayout();
		t.setText(text);
		return wrap(t, font, maxLines, width);
	}

	public static TextLayout wrap(TextLayout t, TextFont font, int maxLines, int width) {
		TextUtils.wrapText(t, font, NONE, NEWLINE, maxLines, width);
		t.first();
		return t;
	}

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

	public static TextLayout layoutText(TextLayout t, TextFont font, int maxLines, int width) {
		return wrap(t, font, maxLines, width);
	}

	// A button frame: the current colour when active, else the border colour
	public static void drawFrame(Graphics g, int left, int top, int right, int bottom, int corner, int active, boolean fill) {
		drawFrame(g, left, top, right, bottom, active, 0);
	}

	public static char[] toChars(String text) {
		return prepareText(text);
	}

	public static char[] toBuffer(char[] chars) {
		return prepareChars(chars);
	}

	public static javax.microedition.lcdui.Image createPanel(int w, int h, int color, int alpha) {
		return solidImage(w, h, color, alpha);
	}

	// The last pointer position; the map's pointer routing releases on the pressed widget, so none sets it
	public static int lastX, lastY;
}
