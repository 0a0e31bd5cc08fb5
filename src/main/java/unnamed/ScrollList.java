package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * PopupMenu's list box: one row per source item, stacked (ChoiceGroup in the other versions).
 */
public final class ScrollList extends ListItem {
	public Item[] items;
	public int count;
	public int focusIndex = -1;
	public boolean active;
	public boolean dirty;
	private ListItem[] rows;

	public ScrollList(int count, Item[] items, int width) {
		super(0);
		this.count = count;
		this.items = items;
		this.width = width;
		rows = new ListItem[count];
		for (int i = 0; i < count; i++) {
			rows[i] = new ListItem(i);
			rows[i].width = width;
			rows[i].height = ServerParams.quinaryBuffer.lineHeight + 2;
			rows[i].text = items[i].text.toCharArray();
			height += rows[i].height;
		}
		scroll(0, 0);
	}

	public final void paint(Graphics g, boolean force) {
		for (int i = 0; i < count; i++) rows[i].paint(g, i == focusIndex);
	}

	// The row at x, y or -1; focus moves to it when focus is set, else it is cleared
	public final int indexAt(int x, int y, boolean focus) {
		focusIndex = -1;
		for (int i = 0; i < count; i++) {
			if (rows[i].contains(x, y)) {
				if (focus) focusIndex = i;
				return i;
			}
		}
		return -1;
	}

	// Moves the box to x, y
	public final void scroll(int x, int y) {
		left = x;
		top = y;
		right = x + width - 1;
		bottom = y + height - 1;
		for (int i = 0, ry = y; i < count; ry += rows[i++].height) {
			rows[i].left = x;
			rows[i].right = right;
			rows[i].top = ry;
			rows[i].bottom = ry + rows[i].height - 1;
		}
	}
}
