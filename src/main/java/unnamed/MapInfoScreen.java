/*
 * Shows a preferences model as selectable rows below a header painted in paintContent: a top icon,
 * the model's title wrapped to the view width, and a logo. initItems builds a row per entry,
 * layoutContent adds them when the model is available and wraps the title once, and onHide drops
 * both so the next layout rebuilds them. Selecting a row finds its position and runs the action
 * stored there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen listing the entries of a preferences model, drawn below a top icon,
 * a description text and a logo.
 */
public final class MapInfoScreen extends Screen {

	/** Gap below the top icon */
	private final int spacing = 2 * ScreenMetrics.referenceWidth / 100;

	private Preferences dataModel;
	private Item[] rows;
	private TextLayout headerText = null;

	public MapInfoScreen(int screenId, Content ctx) {
		super(screenId, ((Preferences)ctx).titleId);
		dataModel = (Preferences)ctx;
		rows = new Item[dataModel.entries.size()];
	}

	public final void initItems() {
		super.initItems();
		// Rows with action 4 get -1 instead of 9; any row left unset stays null and layoutContent
		// skips it.
		for (int i = 0; i < dataModel.itemCount; i++) {
			if (dataModel.actions[i] == 4) {
				rows[i] = new Item((String)dataModel.entries.elementAt(i), -1);
			} else {
				rows[i] = new Item((String)dataModel.entries.elementAt(i), 9);
			}
		}
	}

	public final void layoutContent() {
		clearItems();
		
		if (dataModel.isAvailable()) {
			for (int i = 0; i < dataModel.entries.size(); i++) {
				if (rows[i] != null)
					addItem(rows[i]);
			}
		} else {
			showNotice(6);
		}

		if (headerText == null) {
			// With viewWidth 240 and margin 6 the wrap width is 240 - 12 = 228; the result is kept
			// until onHide clears headerText.
			int width = viewWidth - (Screen.margin << 1);
			headerText = Layout.wrap(dataModel.getTitle(), ServerParams.quinaryBuffer, 300, width);
		}
	}

	protected final void paintContent(Graphics g) {
		int dy = 0;
		if (super.beginClip(g)) {
			int leading = -1 + ServerParams.quinaryBuffer.height;
			g.setColor(foregroundColor);
			// Draw top icon
			Image topIcon = ImageLoader.load("/i/telmap_icon.png");
			if (topIcon != null) {
				g.drawImage(topIcon, (super.viewWidth - topIcon.getWidth())/ 2, 0, 0);
				// With referenceWidth 240, spacing is 480 / 100 = 4, so a 30-pixel icon starts the
				// description at dy 34.
				dy = topIcon.getHeight() + spacing;
			}
			// Draw description
			if (headerText != null) {
				dy = drawItem(headerText, ServerParams.quinaryBuffer, Screen.margin, dy, leading);
			}
			// Draw logo
			Image logoIcon = ImageLoader.load("/i/polaris_icon.png");
			if (logoIcon != null) {
				dy += 4;
				g.drawImage(logoIcon, (super.viewWidth - logoIcon.getWidth()) / 2, dy, 0);
				dy += logoIcon.getHeight() + 2;
			}
		}
		// dy, the height taken by icon, text and logo, tells the base class where the list starts;
		// it stays 0 when beginClip fails.
		super.paintContent(g, dy);
	}

	public final void onHide() {
		clearItems();
		headerText = null;
	}

	/** Runs the action of the selected entry */
	public final void onItemSelected(Item item) {
		int index = -1;
		
		// Matches by reference, so only a row object created in initItems gives its index.
		for (int i = 0; i < dataModel.entries.size(); i++) {
			if (item == rows[i]) {
				index = i;
				break;
			}
		}
		dataModel.runAction(dataModel.actions[index]);
	}
}
