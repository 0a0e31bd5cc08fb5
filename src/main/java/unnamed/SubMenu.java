package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sub-menu opened from a popup entry of kind -2 (OptionRowList in the other versions).
 */
public final class SubMenu {
	public int left;
	public int right;
	public int top;
	public int bottom;
	private Item[] items;
	private int selectedIndex;
	private int rowHeight;

	public SubMenu(Item[] items, int left, int top, int right) {
		this.items = items;
		this.left = left;
		this.top = top;
		this.right = right;
		rowHeight = ServerParams.quinaryBuffer.lineHeight + 4;
		bottom = top + items.length * rowHeight;
	}

	// The selected entry for the select key (0x50000), else null
	public final Item getItem(int key) {
		return key == 0x50000 ? items[selectedIndex] : null;
	}

	// 0x10000 moves up, 0x30000 down, never past either end
	public final void handleKey(int key) {
		if (key == 0x30000 && selectedIndex < items.length - 1) selectedIndex++;
		else if (key == 0x10000 && selectedIndex > 0) selectedIndex--;
		MainCanvas.instance.invalidateRect(left, top, right - left + 1, bottom - top + 1);
	}

	// Selects the row at x, y; a release (action 4) on the selected row returns it
	public final Item handleTouch(int x, int y, int action) {
		int i = (y - top) / rowHeight;
		if (x < left || x > right || y < top || i >= items.length) return null;
		int old = selectedIndex;
		selectedIndex = i;
		MainCanvas.instance.invalidateRect(left, top, right - left + 1, bottom - top + 1);
		return action == 4 && old == i ? items[i] : null;
	}

	public final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(left + 1, top + 1, right - left - 1, bottom - top - 1);
		for (int i = 0; i < items.length; i++) {
			int y = top + i * rowHeight;
			if (i == selectedIndex) {
				g.setColor(Colors.highlight);
				g.fillRect(left + 1, y + 1, right - left - 1, rowHeight - 1);
			}
			g.setColor(i == selectedIndex ? Colors.highlightText : Colors.text);
			ServerParams.quinaryBuffer.drawText(items[i].text.toCharArray(), g, (left + right) >> 1, y + 2, Graphics.HCENTER | Graphics.TOP);
		}
		Arrows.drawFrame(g, left, top, right, bottom, 0, 0);
	}
}
