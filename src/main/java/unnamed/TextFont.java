/*
 * Lets callers measure and draw text as a String, a whole char array or a range of one, with the
 * Buffer's font settings. Each method hands the work to the matching Buffer call and keeps no
 * state of its own.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The other versions' name for a Buffer; every FontSet is one.
 */
public class TextFont extends Buffer {
	protected TextFont(Font font, int widthFix, int padding, int lineGap, int yOffset) {
		super(font, widthFix, padding, lineGap, yOffset);
	}

	/**
	 * The String is copied by toCharArray before Buffer measures the chars.
	 */
	public final int measure(String s) {
		return measure(s.toCharArray());
	}

	public final int measure(char[] chars, int off, int len) {
		return charsWidth(chars, off, len);
	}

	public final void drawText(String s, Graphics g, int x, int y, int anchor) {
		drawText(s.toCharArray(), g, x, y, anchor);
	}

	public final int getHeight() {
		return height;
	}

	public final int charsWidth(char[] chars) {
		return width(chars);
	}

	public final void drawChars(char[] chars, Graphics g, int x, int y, int anchor) {
		drawText(chars, g, x, y, anchor);
	}

	/**
	 * The names cross over: this range form of drawText goes to Buffer's drawChars, while
	 * drawChars above goes to drawText.
	 */
	public final void drawText(char[] chars, Graphics g, int off, int len, int x, int y, int anchor) {
		drawChars(chars, g, off, len, x, y, anchor);
	}
}
