package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A Buffer made from a device font and its corrections.
 */
public class FontSet extends TextFont {
	public FontSet(Font font, int widthFix, int padding, int lineGap, int yOffset) {
		super(font, widthFix, padding, lineGap, yOffset);
	}
}
