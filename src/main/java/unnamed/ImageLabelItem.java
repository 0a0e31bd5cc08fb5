/*
 * A list-row widget that paints an optional image and a block of text wrapped by TextLayout, over
 * a filled background and inside a frame drawn by Layout. Bit 4 of flags selects image-only mode:
 * setImage sets it and clears the text, setText clears it, and while it is set the background
 * fill, focus shift and 10-pixel padding are skipped. The bounds are held both as width and height
 * and as inclusive left, top, right and bottom edges, and each setter updates only some of them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLabelItem extends BaseWidget {
	private TextLayout textBox;
	private Image image;
	private byte rowHeight;
	private byte alignMode;
	private byte textAlign;
	private boolean imageOnLeft;
	int bgColor = AppSettings.colorNormal;
	int selectedBgColor = AppSettings.colorNormal;
	int textColor = AppSettings.colorText;
	int selectedTextColor = AppSettings.colorAccent;

	public ImageLabelItem(int id, int w, int h) {
		super(id);
		rowHeight = 0;
		textAlign = -1;
		imageOnLeft = true;
		bottom = 0;
		top = 0;
		right = 0;
		left = 0;
		height = 0;
		width = 0;

		// One text line plus 11 pixels; for example, a lineHeight of 12 gives a rowHeight of 23
		// and a bottom edge of 22. The byte cast wraps any sum above 127 to a negative value, and
		// the height then stays 0.
		rowHeight = (byte) (ServerParams.quinaryBuffer.lineHeight + 1 + 10);
		alignMode = 1;

		if (w > 0) {
			width = w;
			right = width - 1;
		}

		if (rowHeight > 0) {
			height = rowHeight;
			bottom = height - 1;
		}

		textBox = new TextLayout((char[]) null, alignMode);
	}

	/**
	 * Only width, height and rowHeight change here; right and bottom keep their old values.
	 */
	public final void setSize(int w, int h) {
		width = w;
		height = h;
		rowHeight = (byte) h;
	}

	public final void paint(Graphics g, boolean focused) {
		paintItem(g, focused, true);
	}

	public final void paintItem(Graphics g, boolean focused, boolean showBorder) {
		int pad;
		int x;
		int y;
		if ((flags & 4) == 0) {
			if (focused) {
				g.setColor(selectedBgColor);
			} else {
				g.setColor(bgColor);
			}

			pad = left + 1;
			x = top + 1;
			// The fill starts one pixel inside the left and top edges and spans right-left-1 by
			// bottom-top-1 pixels.
			g.fillRect(pad, x, right - pad, bottom - x);
		}

		// A focused row that is not in image mode draws its content one pixel down and to the
		// right.
		if (focused && (flags & 4) == 0) {
			x = left + 1;
			y = top + 1;
		} else {
			x = left;
			y = top;
		}

		pad = (flags & 4) == 0 ? 10 : 0;
		int imgX = x + pad;
		int txtX = x + width - pad;
		if (image != null) {
			int imgY;
			int imgH;
			// An image at least as wide as the row removes the side padding.
			if (image.getWidth() >= width) {
				imgX = x;
				txtX = x + width;
			}

			if ((imgH = image.getHeight()) >= height) {
				imgY = y;
			} else {
				// Centres the image vertically; for example, a height of 23 and an image 16 high
				// give an offset of (23-16+1)/2 = 4.
				imgY = y + (height - imgH + 1) / 2;
			}

			// With the image on the left, the text start moves past the image plus the padding;
			// with it on the right, imgH is reused as the image's x, and the text end is pulled
			// back in front of the image.
			if (imageOnLeft) {
				g.drawImage(image, imgX, imgY, 0);
				imgX += image.getWidth() + pad;
			} else {
				imgH = txtX - image.getWidth();
				g.drawImage(image, imgH, imgY, 0);
				txtX = imgH - pad;
			}
		}

		if (textBox.hasLines()) {
			TextFont font = ServerParams.quinaryBuffer;
			int lineH = font.lineHeight + 1;
			if (focused) {
				g.setColor(selectedTextColor);
			} else {
				g.setColor(textColor);
			}

			// This first holds the top offset that centres lineCount lines, for example
			// (23-13*1+1)/2 = 5, and is then reused as the text's x position.
			int baseY = (height - lineH * textBox.lineCount + 1) / 2;
			y += baseY;
			// Alignment -2 anchors the text at txtX, -1 centres it between imgX and txtX, 0 starts
			// it at imgX, and a positive value is an offset from x.
			switch (textAlign) {
				case -2:
					baseY = txtX;
					pad = 24;
					break;
				case -1:
					baseY = (txtX + imgX + 1) / 2;
					pad = 17;
					break;
				case 0:
					baseY = imgX;
					pad = 20;
					break;
				default:
					baseY = x + textAlign;
					pad = 20;
			}

			// Lines are drawn until draw returns a negative value.
			while (textBox.draw(g, font, baseY, y, pad) >= 0) {
				y += lineH;
			}
		}

		boolean active = focused;
		if ((flags & 8) != 0) {
			active = !focused;
		}

		// Flag bit 2 suppresses the frame, and bit 8 inverts the focus state that the frame is
		// drawn with.
		if ((flags & 2) == 0) {
			Layout.drawFrame(g, left, top, right, bottom, 4, active ? 1 : 0, true);
		}

	}

	/**
	 * Switches to image-only mode and resizes the bounds to the image; a null image keeps the
	 * previous width and height.
	 */
	public final void setImage(Image img, boolean vertical) {
		image = img;
		flags |= 4;
		textBox.setText((char[]) null);
		if (image != null) {
			width = image.getWidth();
			height = image.getHeight();
		}

		if (width > 0) {
			right = left + width - 1;
		} else {
			right = left;
		}

		if (height > 0) {
			bottom = top + height - 1;
		} else {
			bottom = top;
		}

	}

	public final void setAlignment(int align, boolean relayout) {
		// The value is only stored here; paintItem reads it on the next paint.
		textAlign = (byte) align;
	}

	public final void setImageDirection(Image img, boolean vertical) {
		image = img;
		// Unlike setImage, this changes neither flags nor bounds, and the image's side is taken
		// from ServerParams.enabled rather than from an argument.
		imageOnLeft = ServerParams.enabled;
	}

	public final void setText(char[] text, int maxLen) {
		flags &= -5;
		textAlign = -1;
		int avail;
		if (textAlign > 0) {
			avail = -(textAlign + 10);
		} else {
			// The wrap width is the row width minus 20, minus the image width plus 10 when there
			// is an image. Example: a width of 100 with a 16-pixel image gives 54, and layoutText
			// is passed 56.
			avail = -20;
			if (image != null) {
				avail = -20 - (image.getWidth() + 10);
			}
		}

		if (width > 0) {
			avail += width;
		} else if (text != null) {
			// With no width set yet, the row is sized to the measured text plus the same margins,
			// so avail ends up equal to the text's own width.
			width = ServerParams.quinaryBuffer.measure(text, 0, text.length) - avail;
			right = left + width - 1;
			avail += width;
		}

		textBox.setText(text);
		Layout.layoutText(textBox, ServerParams.quinaryBuffer, alignMode, avail + 2);
	}
}
