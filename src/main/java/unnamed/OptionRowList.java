package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of selectable rows with keypad and pointer navigation.
 */
public final class OptionRowList
{
	/** Row padding */
	private static int padding = 4 * ScreenMetrics.referenceWidth / 100;

	/**
	 * Percentage of display size. Example: listPadding 7 with size 240 gives 16 pixels.
	 */
	private static int textOffset = (0 + ServerParams.logLevel) * ScreenMetrics.referenceWidth / 100;
	private static int gap = 3 * ScreenMetrics.referenceWidth / 100;

	/** Selected option */
	private int selectedIndex;

	/** Rows of the list */
	private Item[] items;

	/** Height of one row: the text with textOffset above and below it */
	private int itemHeight;

	/** Menu position on screen */
	int left, right;
	int top, bottom;

	OptionRowList(Item[] items, int left, int top, int right)
	{
		this.items = items;
		this.left = left;
		this.top = top;
		this.right = right;
		itemHeight = MainCanvas.instance.textRenderer.height + (textOffset << 1);
		bottom = top + (padding << 1) + items.length * itemHeight;
	}

	final void paint(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(left + 1, top + 1, right - left - 1, bottom - top - 1);

		int rowLeft = left + gap;
		int rowRight = right - gap;
		int rowTop = top + padding;

		// Row text is centred horizontally on the list's midpoint.
		int textX = (left + right) >> 1;

		for (int i = 0; i < items.length; i++) {
			if (i == selectedIndex) {
				// Selected row
				int rowBottom = rowTop + itemHeight;
				// fill background
				g.setColor(AppSettings.colorBorder);
				g.fillRect(rowLeft + 1, rowTop + 1, (rowRight - rowLeft) - 1, itemHeight - 1);
				// print text
				g.setColor(AppSettings.colorMark);
				MainCanvas.instance.textRenderer.drawString(items[i].text, g, textX, rowTop + textOffset, Graphics.HCENTER | Graphics.TOP);
				// draw a frame around the row
				Layout.drawFrame(g, rowLeft, rowTop, rowRight, rowBottom, 1, 1);
			} else {
				// Unselected row
				g.setColor(AppSettings.colorShadow);
				MainCanvas.instance.textRenderer.drawString(items[i].text, g, textX, rowTop + textOffset, Graphics.HCENTER | Graphics.TOP);
			}
			rowTop += itemHeight;
		}
		// draw a frame around the menu
		Layout.drawFrame(g, left, top, right, bottom, 0, 0);
	}

	/**
	 * Moves the highlight up or down
	 * @param dir direction key
	 */
	final Item moveSelection(int dir)
	{
		int newSelection = selectedIndex;
		// 196608 moves the highlight down and 65536 moves it up. It never goes past the first or
		// last row.
		if (dir == 196608) {
			if (newSelection < items.length - 1) {
				newSelection++;
			}
		} else if (dir == 65536 && newSelection > 0) {
			newSelection--;
		}
		// if possible, change the selection
		if (newSelection != selectedIndex) {
			selectedIndex = newSelection;
			MainCanvas.instance.repaintArea(left, top, right - left + 1, bottom - top + 1);
		}
		return null;
	}

	/**
	 * Handles the select key; returns no item.
	 */
	final Item handleSelect(int keyType)
	{
		return null;
	}

	/**
	 * Handles a pointer event inside the list
	 * @param x X coordinate
	 * @param y Y coordinate
	 */
	final Item handlePointer(int x, int y, int actionId)
	{
		// Edges count as inside the list.
		if ((x < left) || (x > right) || (y < top) || (y > bottom)) {
			// outside the menu's boundaries
			return null;
		}
		// Calculate which item (if any) the pointer was over
		int position = -1;
		for (int i = 0; i < items.length; i++) {
			if (((top + padding) + i * itemHeight < y) && (y < ((top + padding) + (i + 1) * itemHeight))) {
				position = i;
				break;
			}
		}
		// Item found?
		if (position >= 0) {
			int curIdx = selectedIndex;
			selectedIndex = position;
			MainCanvas.instance.repaintArea(left, top, right - left + 1, bottom - top + 1);
			// Action 4 on the row that was already selected returns that row.
			if ((actionId == 4) && (curIdx == selectedIndex)) {
				return items[selectedIndex];
			}
		}
		return null;
	}
}
