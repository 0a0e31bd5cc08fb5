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

	// mode 10: bottom at v; -12: top at v; otherwise right edge at v + mode
	public final void place(int v, int mode) {
		if (mode == 10) {
			bottom = v;
			top = v - height + 1;
		} else if (mode == -12) {
			top = v;
			bottom = v + height - 1;
		} else {
			right = v + mode;
			left = right - width + 1;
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
