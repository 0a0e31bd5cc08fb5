package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the host's message with OK and Cancel buttons, which call the host listener's onStart and
 * onStop.
 */
public final class ConfirmScreen extends Screen {
	private TextContent host;
	private Item okButton;
	private Item cancelButton;
	private TextLayout textBlock;
	private Font2 palette;

	public ConfirmScreen(int id, Content content) {
		super(id, null);
		this.host = ((TextContent) content);
	}

	public final void initItems() {
		super.initItems();
		String labelText = "";
		// Labels stay empty until refresh sets them from the host's label ids. Only the images are
		// set here.
		this.okButton = new Item(labelText, 9);
		this.cancelButton = new Item(labelText, -1);
		this.okButton.icon = ImageLoader.load("/i/touch/ok.png");
		this.cancelButton.icon = ImageLoader.load("/i/touch/cancel.png");
		addItem(this.okButton);
		addItem(this.cancelButton);
		this.palette = ServerParams.quinaryBuffer;
		this.textBlock = new TextLayout();
	}

	public final void onShow() {
		super.onShow();
		updateLayout();
		this.okButton.setText(StringTable.get(this.host.okLabel));
		this.cancelButton.setText(StringTable.get(this.host.cancelLabel));
		this.textBlock.setText(this.host.message);
		int i = contentWidth() - (UNIT << 1);
		Layout.wrap(this.textBlock, this.palette, 300, i);
	}

	public final void onHide() {
		// Clears the text on hide, and refresh sets it again.
		this.textBlock.setText(null, false);
	}

	protected final void layoutContent() {
		super.layoutContent();
		this.engine.setLimit(15);
	}

	public final void paint(Graphics graphics) {
		int y = 0;
		int textHeight;
		if ((super.beginClip(graphics)) && (this.textBlock.hasText())) {
			graphics.setColor(foregroundColor);
			int top = 0;
			// centre the text vertically when it is shorter than the view
			if ((this.host.centered)
					&& ((textHeight = 10
							+ (this.textBlock.lineCount * this.palette.lineHeight)) < viewportHeight()))
				top = (viewportHeight() - textHeight) / 2;
			y = super.drawItemWithAlign(this.textBlock, this.palette, UNIT, top, 0,
					this.host.centered);
		}
		super.paintContent(graphics, y);
	}

	public final void onItemSelected(Item item) {
		if (item == this.okButton)
			this.host.getListener().onStart();
		else if (item == this.cancelButton)
			this.host.getListener().onStop();
		else
			super.onItemSelected(item);
	}

	/**
	 * Only key 2 is handled, as OK. Other keys are ignored and not passed on.
	 */
	protected final void onKey(int keyCode) {
		switch (keyCode) {
		case 2:
			this.host.getListener().onStart();
			break;
		}
	}
}
