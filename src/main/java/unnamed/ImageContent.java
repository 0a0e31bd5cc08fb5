package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The model of an image screen: an image and the text below it.
 */
public class ImageContent extends Content {
	public Image image;
	public String text;

	public ImageContent(int id, GameContext context) {
		super(id, context);
	}
}
