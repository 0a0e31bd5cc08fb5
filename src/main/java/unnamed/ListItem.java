package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A touch rectangle: arrows, viewports and simple text rows.
 */
public class ListItem {
	public int id;
	public int left;
	public int right;
	public int top;
	public int bottom;
	public int width;
	public int height;
	public boolean enabled;
	public boolean empty;
	public char[] text;

	public ListItem(int id) {
		this.id = id;
	}

	public final boolean contains(int x, int y) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	// mode 10: top at v; -12: bottom at v; 0: left edge at v; -1: centred on v; -2: right edge at v
	public final void place(int v, int mode) {
		if (mode == 10) {
			top = v;
			bottom = v + height - 1;
		} else if (mode == -12) {
			bottom = v;
			top = v - height + 1;
		} else {
			left = mode == 0 ? v : mode == -1 ? v - (width >> 1) : v - width + 1;
			right = left + width - 1;
		}
	}

	public final void setPosition(int v, int mode) {
		place(v, mode);
	}

	public void paint(Graphics g, boolean focused) {
		g.setColor(focused ? Colors.highlight : Colors.background);
		g.fillRect(left, top, width, height);
		if (text != null) {
			g.setColor(focused ? Colors.highlightText : Colors.text);
			ServerParams.quinaryBuffer.drawChars(text, g, 0, text.length, left + 2, top + 1, Graphics.TOP | Graphics.LEFT);
		}
	}
}
