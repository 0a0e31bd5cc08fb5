package unnamed;

/**
 * A pressable row (type 2).
 */
public class ActionItem extends Item {
	public boolean pressed;

	public ActionItem(int id, String text) {
		super(id, text);
		type = 2;
	}

	// x, y relative to the row's list viewport
	public final boolean hitTest(int x, int y) {
		return x >= left && x <= left + width && y >= itemTop && y < itemBottom;
	}

	public final void press() {
		pressed = true;
	}

	public final void release() {
		pressed = false;
	}
}
