package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar along the bottom (SoftKeyBar in the other versions). viewTop is where the bar
 * starts, viewHeight (and y) its thickness. State 0 draws nothing; states 1 (screen), 2 (menu
 * open) and 3 (confirm) each pick the items shown. Its keys come from MainCanvas.menuItems.
 */
public class Anchor {
	private static int smallPad = 2 * ScreenMetrics.referenceWidth / 100;
	private static int largePad = 5 * ScreenMetrics.referenceWidth / 100;

	protected MainCanvas owner;
	protected short mode;
	protected int kind;
	protected int width;
	protected int screenHeight;
	protected int viewHeight;
	protected int viewTop;
	protected int y;
	protected short state;
	protected short delay;
	protected boolean dirty;
	protected boolean reversed;
	protected Item defaultKey;
	protected Item cancelKey;
	protected Item okKey;
	protected Item nextItem;
	protected Item prevItem;
	protected Item leftItem;
	protected Item rightItem;
	private Item backKey;
	private boolean iconOnly = false;
	private char[] leftText;
	private char[] rightText;

	public Anchor() {
		owner = MainCanvas.instance;
	}

	public final void scrollTo(int w, int h) {
		mode = 0;
		kind = 0;
		defaultKey = owner.menuItems[1];
		cancelKey = owner.menuItems[6];
		okKey = owner.menuItems[5];
		backKey = owner.menuItems[4];
		width = 0;
		resize(owner.width, owner.height);
	}

	protected void resize(int totalWidth, int totalHeight) {
		if (totalWidth == width && totalHeight == screenHeight) return;
		leftText = rightText = null;
		boolean initial = screenHeight == 0;
		width = totalWidth;
		screenHeight = totalHeight;
		if (kind == -1) {
			viewHeight = 0;
			owner.needsBackground = false;
		} else {
			viewHeight = smallPad + owner.titleFont.height + smallPad;
			if (!initial) refresh();
			owner.needsBackground = true;
		}
		viewTop = screenHeight - viewHeight;
		y = viewHeight;
	}

	// The item when the current mode may show it, else null
	protected final Item findEntry(Item item) {
		if (item == null || !item.enabled || item.label == null) return null;
		if (mode == 1) return item.position == -1 ? item : null;
		return (mode == 2 || mode == 3) && item.code >= 0 ? item : null;
	}

	protected final void replaceEntry(Item first, Item second) {
		nextItem = second != null && second.enabled ? second : null;
		prevItem = first != null && first.enabled ? first : null;
	}

	protected void setMode(int newState, Item item) {
		rightItem = leftItem = null;
		state = (short) newState;
		if (mode != 1) {
			if (newState == 1) {
				leftItem = reversed ? defaultKey : prevItem;
				rightItem = nextItem;
			} else if (newState == 2) {
				leftItem = backKey;
				rightItem = okKey;
			} else if (newState == 3) {
				rightItem = item == null ? okKey : item;
			}
		} else if (newState == 1) {
			if (reversed) {
				leftItem = defaultKey;
				rightItem = nextItem;
			} else if (prevItem != null) {
				if (nextItem == null) leftItem = prevItem;
				else if (nextItem.position == -1) {
					rightItem = nextItem;
					leftItem = prevItem;
				} else {
					rightItem = prevItem;
					leftItem = nextItem;
				}
			} else if (nextItem != null) {
				if (nextItem.position == -1) leftItem = nextItem;
				else rightItem = nextItem;
			}
		} else if (newState == 2) {
			rightItem = backKey;
		} else if (newState == 3) {
			leftItem = item == null ? okKey : item;
		}
		if (kind != -1) refresh();
	}

	// Wraps the labels again
	protected final void refresh() {
		if (kind == -1) return;
		int labelWidth = (width - (largePad << 2)) >> 1;
		Item r = rightItem;
		if (mode == 1) {
			if (r != null && r.position == -1) r = null;
		} else if (state == 1 && owner.pointerDown && owner.selectedItem != null) {
			r = owner.selectedItem;
		}
		leftText = label(leftItem, labelWidth);
		rightText = label(r, labelWidth);
		owner.needsBackground = true;
	}

	private char[] label(Item item, int w) {
		if (item == null) return null;
		char[] t = item.image;
		if (t == null || owner.titleFont.measure(t) > w) t = item.label == null ? null : Arrows.wrapText(item.label, owner.titleFont, w);
		return t;
	}

	protected void paint(Graphics g, boolean require) {
		boolean drawLeft = false;
		boolean drawMiddle = false;
		if (mode == 4) {
			drawLeft = state == 2 || leftItem != null && !reversed;
			drawMiddle = require || drawLeft;
		}
		if (state == 0) return;
		int rightX = width - largePad;
		int leftX = largePad;
		int leftY = viewTop + smallPad;
		int rightY = leftY;
		int anchor = Graphics.LEFT | Graphics.TOP;
		if (kind == 1) {
			leftX = rightX;
			rightY = smallPad;
			anchor = Graphics.RIGHT | Graphics.TOP;
		}
		if (Colors.frame == 0xFF000000 && owner.backgroundImage != null) {
			g.drawImage(owner.backgroundImage, 0, 0, 0);
		} else {
			g.setColor(Colors.frame == 0xFF000000 ? Colors.light : Colors.frame);
			g.fillRect(0, viewTop, width + 1, viewHeight + 1);
		}
		g.setColor(Colors.caption);
		if (leftText != null && !drawLeft) owner.titleFont.drawText(leftText, g, leftX, leftY, anchor);
		if (drawMiddle) {
			char[] t = !reversed && leftText != null ? leftText : backKey.image;
			owner.titleFont.drawText(t, g, width + 6 >> 1, leftY, Graphics.HCENTER | Graphics.TOP);
		}
		if (rightText != null) owner.titleFont.drawText(rightText, g, rightX, rightY, Graphics.RIGHT | Graphics.TOP);
	}

	// position 1: a dimmed footer line; 2: a boxed label in the middle
	protected void paintText(Graphics g, int position, String label) {
		if (label == null || kind == 1 || mode == 4) return;
		int dimmed = Arrows.blendColor(160, Colors.caption, Colors.frame);
		char[] t = label.toCharArray();
		if (position == 1) {
			g.setColor(dimmed);
			ServerParams.primaryBuffer.drawText(t, g, width >> 1, viewTop + viewHeight - smallPad + 1, Graphics.HCENTER | Graphics.BOTTOM);
		} else if (position == 2) {
			Buffer f = owner.titleFont;
			int w = f.measure(t) + 5;
			int x = (width - w) >> 1;
			int ty = viewTop + smallPad;
			g.setColor(Colors.caption);
			g.drawRect(x, ty + 1, w, f.height - 2);
			g.setColor(dimmed);
			f.drawText(t, g, x + 2, ty, Graphics.LEFT | Graphics.TOP);
		}
	}

	// True when the bar takes the key
	protected final boolean handleKey(int keyCode) {
		boolean result = keyCode == 2097152 || state == 3;
		boolean hasLeft = !reversed && leftItem != null && !leftItem.label.equals(backKey.label);
		if (mode != 1) {
			result |= keyCode == 1048576 || keyCode == 3145728 || keyCode == 4194304;
			result |= keyCode == 327680 && mode == 4 && hasLeft;
		} else {
			result |= keyCode == 1048576 || keyCode == 3145728;
			if (state == 2 || rightItem != null && rightItem.position != -1) result |= keyCode == 327680;
		}
		return result;
	}

	// The hint item for key 4194304 on release; sets iconOnly, which itemForKey reads
	protected final Item itemAtSide(int keyCode) {
		iconOnly = false;
		if (state == 1 && owner.selectedItem != null && owner.pointerDown && keyCode == 4194304) {
			iconOnly = true;
			return owner.selectedItem;
		}
		return null;
	}

	protected final Item itemForKey(int keyCode) {
		Item item = null;
		boolean middle = !(state != 2 && (reversed || leftItem == null));
		if (mode == 1) {
			switch (keyCode) {
				case 327680:
				case 4194304:
					item = rightItem;
					if (item != null && item.position == -1 && state == 1) item = null;
					break;
				case 1048576:
					item = state == 2 ? okKey : defaultKey;
					break;
				case 2097152:
					if (state == 2) item = okKey;
					else if (rightItem != null && rightItem.position == -1) item = rightItem;
					else if (leftItem != null && leftItem.position == -1) item = leftItem;
					break;
				case 3145728:
					item = leftItem;
					if (item == defaultKey && state == 2) item = okKey;
					break;
			}
			return item;
		}
		switch (keyCode) {
			case 327680:
				item = leftItem;
				break;
			case 1048576:
				item = state == 2 ? okKey : defaultKey;
				break;
			case 2097152:
				if (state == 2) item = okKey;
				else if (rightItem == null) item = cancelKey;
				else item = rightItem.position >= 0 && rightItem.code >= 0 ? cancelKey : rightItem;
				break;
			case 3145728:
				item = leftItem;
				if (item == defaultKey && state == 2) item = okKey;
				if (middle && mode == 4) item = null;
				break;
			case 4194304:
				item = iconOnly ? owner.selectedItem : rightItem;
				iconOnly = false;
				break;
		}
		return item;
	}

	// The key bar has no touch targets; a touch bar overrides these
	protected Item pickItem(int x, int y) {
		return null;
	}

	protected Item findItemAt(int x, int y) {
		return null;
	}

	protected boolean isHit(int x, int y) {
		return false;
	}
}
