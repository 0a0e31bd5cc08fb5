package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the current slot's text with up to four icons below it, one icon for each set bit of the
 * slot's flags.
 */
public final class IconBarScreen extends Screen {
	private RoomScreen model;
	private TextLayout textBlock;
	private Image[] icons;
	private byte flags;

	public IconBarScreen(int id, Content content) {
		super(id, StringTable.get(202));
		this.model = ((RoomScreen) content);
	}

	public final void onShow() {
		this.textBlock = null;
		// A fresh four-entry array drops icons from an earlier slot, since onLayout only ever
		// fills entries and never clears them.
		this.icons = new Image[4];
		setState(6);
		updateLayout();
	}

	public final void paint(Graphics graphics) {
		// Lines are drawn one pixel closer together than the font's line height.
		int lineSpacing = ServerParams.quinaryBuffer.lineHeight - 1;
		int x = UNIT;
		int y = UNIT;
		if (super.beginClip(graphics)) {
			if ((this.textBlock != null) && (this.textBlock.hasText())) {
				graphics.setColor(foregroundColor);
				y = super.drawItem(this.textBlock,
						ServerParams.quinaryBuffer, x, y, lineSpacing);
			}
			// icons run from right to left, below the text but no higher than two thirds of the screen
			int iconX = this.width - (UNIT << 2);
			if ((y += UNIT) < 2 * (this.height / 3))
				y = 2 * (this.height / 3);
			if (this.icons != null) {
				for (int k = 0; k < this.icons.length; k++) {
					if (this.icons[k] != null) {
						graphics.drawImage(this.icons[k], iconX, y, 24);
						// Step left by the drawn icon's width plus one UNIT of gap.
						iconX -= this.icons[k].getWidth() + UNIT;
					}
					// start a new row when the next icon, drawn right-anchored at iconX, would not fit;
					// after an unset flag the entry at k is empty, and the next icon gives the row height
					if (((k + 1 < this.icons.length))
							&& (this.icons[(k + 1)] != null)
							&& (iconX - this.icons[(k + 1)].getWidth() < UNIT)) {
						y += ((this.icons[k] != null) ? this.icons[k] : this.icons[(k + 1)]).getHeight() + UNIT;
						iconX = this.width - (UNIT << 2);
					}
				}
			}
		}
		// endPaint also runs when beginPaint fails; y is then still UNIT.
		super.paintContent(graphics, y);
	}

	protected final void layoutContent() {
		super.layoutContent();
		this.flags = (byte) this.model.currentFlags();
		this.textBlock = Layout.wrap(this.model.getPageText(),
				ServerParams.quinaryBuffer, 20, contentWidth() - (UNIT << 1));
		// each flag bit shows one icon
		if ((this.flags & 0x1) > 0)
			this.icons[0] = ((Engine) this.engine).loadIcon(80);
		if ((this.flags & 0x2) > 0)
			this.icons[1] = ((Engine) this.engine).loadIcon(103);
		if ((this.flags & 0x4) > 0)
			this.icons[2] = ((Engine) this.engine).loadIcon(141);
		if ((this.flags & 0x8) > 0)
			this.icons[3] = ((Engine) this.engine).loadIcon(102);
	}
}
