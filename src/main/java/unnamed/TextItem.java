package unnamed;

/**
 * A row with a caption (chars) above its text.
 */
public class TextItem extends Item {
	public char[] chars;

	public TextItem(int id, String caption, String text) {
		super(id, text);
		chars = caption == null ? new char[0] : caption.toCharArray();
	}
}
