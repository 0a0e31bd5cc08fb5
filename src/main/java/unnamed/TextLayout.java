package unnamed;

/**
 * The other versions' name for a LineIterator, with the text setters they call.
 */
public class TextLayout extends LineIterator {
	public TextLayout() {
		super(null, 1);
	}

	public TextLayout(char[] text, int maxLines) {
		super(text, maxLines);
	}

	public final void setText(String s) {
		setText(s, true);
	}

	// A null text clears the layout
	public final void setText(String s, boolean keep) {
		text = s == null ? null : s.toCharArray();
		lineCount = 0;
	}

	public final void setText(char[] s) {
		text = s;
		lineCount = 0;
	}

	public final boolean hasText() {
		return hasLines();
	}
}
