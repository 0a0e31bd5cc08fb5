package unnamed;

/**
 * The other versions' name for Arrows, with the wrap into a TextLayout they call.
 */
public class Layout extends Arrows {
	public static TextLayout wrap(String text, Font2 font, int maxLines, int width) {
		TextLayout t = new TextLayout();
		t.setText(text);
		return wrap(t, font, maxLines, width);
	}

	public static TextLayout wrap(TextLayout t, Font2 font, int maxLines, int width) {
		t.wrap(font, maxLines, width);
		return t;
	}
}
