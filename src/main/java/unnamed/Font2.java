package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The other versions' name for a Buffer; every FontSet is one.
 */
public class Font2 extends Buffer {
	protected Font2(Font font, int widthFix, int padding, int lineGap, int yOffset) {
		super(font, widthFix, padding, lineGap, yOffset);
	}
}
