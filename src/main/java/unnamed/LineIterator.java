package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped into lines (TextLayout in the other versions), walked line by line for drawing. lineLengths keep TextUtils' flags above 0xfff.
 */
public class LineIterator {
	public char[] text;
	public short lineCount;
	public short width;
	public short[] lineLengths = new short[1];
	private int line;
	private int start;

	public LineIterator(char[] text, int maxLines) {
		this.text = text;
		ensureCapacity(maxLines);
	}

	public final boolean isReady() {
		return text != null && text.length > 0;
	}

	public final void ensureCapacity(int n) {
		if (n > lineLengths.length) {
			short[] a = new short[n];
			System.arraycopy(lineLengths, 0, a, 0, lineLengths.length);
			lineLengths = a;
		}
	}

	// Word-wraps text into at most maxLines lines of width pixels, breaking at spaces and '\n'
	// (TextUtils.wrapText does the same for the other versions, with shaping and dots)
	public final void wrap(Buffer font, int maxLines, int width) {
		lineCount = 0;
		this.width = 0;
		int n = text == null ? 0 : text.length;
		for (int s = 0; s < n && lineCount < maxLines; ) {
			int e = s, brk = -1;
			while (e < n && text[e] != '\n' && (font.charsWidth(text, s, e - s + 1) <= width || e == s)) {
				if (text[e] == ' ') brk = e;
				e++;
			}
			boolean dropped = e < n && (text[e] == '\n' || text[e] == ' ');
			if (e < n && !dropped && brk > s) {
				e = brk;
				dropped = true;
			}
			ensureCapacity(lineCount + 1);
			lineLengths[lineCount++] = (short) ((e - s) | (dropped ? 0x2000 : 0));
			int w = font.charsWidth(text, s, e - s);
			if (w > this.width) this.width = (short) w;
			s = e + (dropped ? 1 : 0);
		}
		first();
	}

	public final boolean hasLines() {
		return lineCount > 0;
	}

	// Back to the first line; false when there is none
	public final boolean first() {
		line = 0;
		start = 0;
		return lineCount > 0;
	}

	// True while a line is left
	public final boolean next() {
		return line < lineCount;
	}

	// Steps over the current line; returns its width in chars
	public final int skip() {
		int len = lineLengths[line] & 0xfff;
		advance();
		return len;
	}

	// Draws the current line and steps over it; returns its length, or -1 (and rewinds) after the last
	public final int draw(Graphics g, Buffer font, int x, int y, int anchor) {
		if (line >= lineCount) {
			first();
			return -1;
		}
		int len = lineLengths[line] & 0xfff;
		if (len > 0) font.drawChars(text, g, start, len, x, y, anchor);
		advance();
		return len;
	}

	private void advance() {
		int l = lineLengths[line];
		// 0x2000: a separator was dropped after the line
		start += (l & 0xfff) + ((l & 0x2000) != 0 ? 1 : 0);
		line++;
	}
}
