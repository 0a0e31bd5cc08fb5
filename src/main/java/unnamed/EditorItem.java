package unnamed;

/**
 * An inline text field row (kind 3); caret holds the longest text allowed.
 */
public class EditorItem extends TextItem {
	public int caret;

	public EditorItem(int id, String caption, String text, int maxLength) {
		super(id, caption, text);
		kind = 3;
		caret = maxLength;
	}

	public final String getText() {
		return text == null ? "" : text;
	}

	public final void setText(String s) {
		text = s;
		if (width > 0) layout(width, true);
	}
}
