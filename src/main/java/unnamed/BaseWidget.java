package unnamed;

/**
 * A widget's rectangle (the other versions' name for ListItem) with its state: flag bits (2 no
 * frame, 4 image only, 8 focus inverted), hidden, disabled and inactive, its state and type, and
 * the pointer that holds it.
 */
public class BaseWidget extends ListItem {
	public int flags;
	public boolean hidden;
	public boolean disabled;
	public boolean inactive;
	public int state;
	public int type;
	public int pointerIndex = -1;

	public BaseWidget(int id) {
		super(id); type = id;
	}

	public BaseWidget(int left, int top, int right, int bottom, int id) {
		super(id);
		setBounds(left, top, right - left + 1, bottom - top + 1);
	}

	public final void setBounds(int x, int y, int w, int h) {
		left = x;
		top = y;
		width = w;
		height = h;
		right = x + w - 1;
		bottom = y + h - 1;
	}

	public final void setFlag(int bit, boolean on) {
		if (on) flags |= bit;
		else flags &= ~bit;
	}
}
