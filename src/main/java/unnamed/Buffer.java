package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A device font with the device's corrections: widthFix pixels added to every measured run,
 * padding added to the height, lineGap between lines and yOffset added when drawing. Wrapped
 * text is a char[] with '\n' between lines.
 */
public class Buffer extends TextMeasurer {
	public Font font;
	public int height;
	public int lineHeight;
	public int stride;
	private int widthFix;
	private int yOffset;

	protected Buffer(Font font, int widthFix, int padding, int lineGap, int yOffset) {
		this.font = font;
		this.widthFix = widthFix;
		this.yOffset = yOffset;
		height = font.getHeight() + padding;
		lineHeight = height + lineGap;
		stride = lineHeight;
	}

	// With false the drawing offset is dropped
	public final void inherit(boolean keepOffset) {
		if (!keepOffset) yOffset = 0;
	}

	public final int charsWidth(char[] chars, int off, int len) {
		return len <= 0 ? 0 : font.charsWidth(chars, off, len) + widthFix;
	}

	public final int width(char[] chars) {
		return charsWidth(chars, 0, chars.length);
	}

	public final int width(char[] chars, int off, int len) {
		return charsWidth(chars, off, len);
	}

	public final int width(char c) {
		return font.charWidth(c);
	}

	public final int charSpacing(char c) {
		return 0;
	}

	public final void drawChars(char[] chars, Graphics g, int off, int len, int x, int y, int anchor) {
		g.setFont(font);
		g.drawChars(chars, off, len, x, y + yOffset, anchor);
	}

	// Width of the widest line
	public final int measure(char[] lines) {
		int w = 0;
		for (int s = 0, e; lines != null && s <= lines.length; s = e + 1) {
			e = lineEnd(lines, s);
			int lw = charsWidth(lines, s, e - s);
			if (lw > w) w = lw;
		}
		return w;
	}

	public final void drawText(char[] lines, Graphics g, int x, int y, int anchor) {
		for (int s = 0, e; lines != null && s <= lines.length; s = e + 1, y += lineHeight) {
			e = lineEnd(lines, s);
			if (e > s) drawChars(lines, g, s, e - s, x, y, anchor);
		}
	}

	private static int lineEnd(char[] lines, int s) {
		while (s < lines.length && lines[s] != '\n') s++;
		return s;
	}
}
