package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing and text helpers (Layout in the other versions). pointerX and pointerY hold the
 * press point while the pointer is down, -1 otherwise.
 */
public class Arrows {
	public static int pointerX = -1;
	public static int pointerY = -1;
	public static int dragX = -1;
	public static int dragY = -1;
	private static int screenWidth;
	private static int screenHeight;
	static boolean filled = true;

	// filled false draws arrows as outlines
	public static void setup(int width, int height, boolean filledArrows) {
		screenWidth = width;
		screenHeight = height;
		filled = filledArrows;
	}

	// True once the pointer has left the tap zone around the press point
	public static boolean isOutsideTapZone(int x, int y) {
		int slop = 5 * ScreenMetrics.referenceWidth / 100;
		return pointerX >= 0 && (Math.abs(x - pointerX) > slop || Math.abs(y - pointerY) > slop);
	}

	public static boolean isOutside(int x, int y) {
		return isOutsideTapZone(x, y) || x < 0 || y < 0 || x >= screenWidth || y >= screenHeight;
	}

	// dir 1 up, 2 down, 3 left, 4 right; the base lies on (x, y) for up and down, the middle for left and right
	public static void drawArrow(Graphics g, int x, int y, int size, int dir) {
		int h = size >> 1;
		int x1, y1, x2, y2, x3, y3;
		if (dir == 1 || dir == 2) {
			x1 = x - h; y1 = y; x2 = x + h; y2 = y; x3 = x; y3 = dir == 1 ? y - h : y + h;
		} else {
			x1 = x; y1 = y - h; x2 = x; y2 = y + h; x3 = dir == 3 ? x - h : x + h; y3 = y;
		}
		if (filled) {
			g.fillTriangle(x1, y1, x2, y2, x3, y3);
		} else {
			g.drawLine(x1, y1, x2, y2);
			g.drawLine(x2, y2, x3, y3);
			g.drawLine(x3, y3, x1, y1);
		}
	}

	public static void draw(Graphics g, int x, int y, int size, int dir) {
		drawArrow(g, x, y, size, dir);
	}

	// style 1: a frame in the current colour; style 0: the border colour with a shadow on side shadow (1 right, -1 left)
	public static void drawFrame(Graphics g, int left, int top, int right, int bottom, int style, int shadow) {
		if (style == 0) {
			g.setColor(2833217);
			if (shadow != 0) {
				int sx = shadow > 0 ? right + 1 : left - 1;
				g.drawLine(sx, top + 1, sx, bottom + 1);
				g.drawLine(left + 1, bottom + 1, right, bottom + 1);
			}
		}
		g.drawRect(left, top, right - left, bottom - top);
	}

	// Colour a mixed with b, alpha (0..255) parts of a
	public static int blendColor(int alpha, int a, int b) {
		int r = 0;
		for (int sh = 0; sh < 24; sh += 8) {
			int ca = (a >> sh) & 0xff, cb = (b >> sh) & 0xff;
			r |= ((ca * alpha + cb * (255 - alpha)) / 255) << sh;
		}
		return r;
	}

	// A gradient from c1 to c2 over the first half of pixels and from c3 to c4 over the second
	public static void fillPixels(int c1, int c2, int c3, int c4, int[] pixels) {
		int half = pixels.length >> 1;
		for (int i = 0; i < pixels.length; i++) {
			if (i < half) pixels[i] = blendColor(255 - 255 * i / half, c1, c2);
			else pixels[i] = blendColor(255 - 255 * (i - half) / (pixels.length - half), c3, c4);
		}
	}

	// An image width wide with one row per colour of column, at the given alpha, the colours ORed with mask
	public static Image toImage(int[] column, int width, int alpha, int mask) {
		int[] rgb = new int[width * column.length];
		for (int r = 0; r < column.length; r++) {
			int c = (alpha << 24) | ((column[r] | mask) & 0xffffff);
			for (int i = 0; i < width; i++) rgb[r * width + i] = c;
		}
		return rgb.length == 0 ? null : Image.createRGBImage(rgb, width, column.length, true);
	}

	public static Image solidImage(int w, int h, int color, int alpha) {
		if (w <= 0 || h <= 0) return null;
		int[] rgb = new int[w * h];
		int c = (alpha << 24) | (color & 0xffffff);
		for (int i = 0; i < rgb.length; i++) rgb[i] = c;
		return Image.createRGBImage(rgb, w, h, true);
	}

	public static LineIterator wrap(int textId, Buffer font, int maxLines, int width) {
		return wrap(StringTable.get(textId), font, maxLines, width);
	}

	public static LineIterator wrap(String text, Buffer font, int maxLines, int width) {
		LineIterator it = new LineIterator(text == null ? null : text.toCharArray(), maxLines);
		it.wrap(font, maxLines, width);
		return it;
	}

	// The text cut to one line of at most width pixels
	public static char[] wrapText(String text, Buffer font, int width) {
		LineIterator it = wrap(text, font, 1, width);
		char[] line = new char[it.lineCount > 0 ? it.lineLengths[0] & 0xfff : 0];
		System.arraycopy(it.text, 0, line, 0, line.length);
		return line;
	}

	public static char[] renderLabel(String label, Buffer font, int width) {
		return wrapText(label, font, width);
	}

	// Characters ready for drawing (TextUtils.shape reorders right-to-left text in the other versions)
	public static char[] prepareChars(char[] chars) {
		return chars;
	}

	public static char[] prepareText(String text) {
		return prepareChars(text == null ? new char[0] : text.toCharArray());
	}

	// first and second joined by count sep chars, in the other order when reversed
	public static String formatPair(char[] first, String second, byte count, char sep, boolean reversed) {
		StringBuffer sb = new StringBuffer();
		sb.append(reversed ? second : new String(first));
		for (int i = 0; i < count; i++) sb.append(sep);
		sb.append(reversed ? new String(first) : second);
		return sb.toString();
	}

	// value as a decimal with the given number of fraction digits, with a sign when signed
	public static String formatValue(int value, boolean signed, byte decimals) {
		StringBuffer sb = new StringBuffer();
		if (value < 0) sb.append('-');
		else if (signed) sb.append('+');
		String digits = String.valueOf(Math.abs((long) value));
		while (digits.length() <= decimals) digits = "0" + digits;
		int p = digits.length() - decimals;
		sb.append(digits.substring(0, p));
		if (decimals > 0) sb.append('.').append(digits.substring(p));
		return sb.toString();
	}

	// HH:MM:SS
	public static char[] formatTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int[] f = {c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
		char[] out = new char[8];
		for (int i = 0; i < 3; i++) {
			out[i * 3] = (char) ('0' + f[i] / 10);
			out[i * 3 + 1] = (char) ('0' + f[i] % 10);
			if (i < 2) out[i * 3 + 2] = ':';
		}
		return out;
	}
}
