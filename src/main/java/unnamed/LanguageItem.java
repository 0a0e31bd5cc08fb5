package unnamed;

/**
 * A row of the language list: options are Item flag bits, the layout its kind and padding.
 */
public final class LanguageItem extends MenuItem {
	public LanguageItem(Menu owner, int id) {
		super(owner, id);
	}

	public final void setOption(int bit, boolean on) {
		if (on) flags |= 1 << bit;
		else flags &= ~(1 << bit);
	}

	public final void setLayout(int kind, int top, int bottom, int extra) {
		this.kind = (byte) kind;
		topPad = (byte) top;
		bottomPad = (byte) bottom;
	}

	public final String getText() {
		return text;
	}
}
