package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The program's navigation screen over a guidance run (GameState): with a fix the compass arrow
 * points to the next maneuver under its text, without one the route's text shows; below them the
 * maneuver text, the maneuver icon with its distance, the speed limit, sound-off and no-GPS icons,
 * the hint and the timeout dialog. Its menu is on the soft-key bar.
 */
public final class GuidanceScreen extends NavigationScreen {
	public GuidanceScreen(int id, Content model) {
		super(id, model);
		distanceChars = unitChars = new char[0];
		layer = controller.game.navigator;
	}

	public final void initItems() {
		buildMenu();
	}

	protected final void sizeChanged(int w, int h) {
		mapArea = new BaseWidget(0, 0, w, canvasHeight, 0);
		mapArea.width = w;
		mapArea.height = canvasHeight;
		contentWidth = w;
		minLabelWidth = 2;
		infoHeight = canvasHeight - 2 * font.height - 8;
		textOffsetX = space;
		textWidthFull = w - 2 * space;
		iconX = w - space;
		iconY = infoHeight - space;
		distanceX = w / 2;
		distanceY = infoHeight - font.height - space;
		initLayout();
	}

	public final void onShow() {
		refreshMenu();
		mainCanvas.updateSelection(menu.size(), items(), null, null);
		controller.game.resume();
		controller.game.update(2 | 0x1000);
	}

	private Item[] items() {
		Item[] a = new Item[menu.size()];
		menu.copyInto(a);
		return a;
	}

	protected final void prepareScene() {
		state = lastGpsFix() ? (byte) 1 : (byte) 3;
	}

	// The distance to the maneuver: metres below a kilometre, else kilometres to one decimal
	protected final void onUpdateFlags(int flags) {
		int d = updateFlags.distance;
		distanceChars = (d < 1000 ? String.valueOf(d) : d / 1000 + "." + d % 1000 / 100).toCharArray();
		unitChars = (d < 1000 ? "m" : "km").toCharArray();
	}

	public final void onItemSelected(Item item) {
		handleMenuItem(item);
		refreshMenu();
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, width, canvasHeight);
		g.setColor(UserSettings.nightMode ? 0 : 0xFFFFFF);
		g.fillRect(0, 0, width, height);
		if (state == 3) drawHeader(g);
		else drawCompass(g, lastGpsFix());
		g.translate(0, infoHeight);
		drawRouteText(g, textColor);
		g.translate(0, -infoHeight);
		drawInfoBox(g);
		drawFixIcon(g);
		paintItems(g);
		if (!UserSettings.soundOn) g.drawImage(soundOffIcon, iconX, iconY, Graphics.BOTTOM | Graphics.RIGHT);
		if (!lastGpsFix() && gpsOffIcon != null) g.drawImage(gpsOffIcon, space, iconY, Graphics.BOTTOM | Graphics.LEFT);
		drawDialog(g);
		for (int i = 0; dialogShown && i < widgets.size(); i++) ((ImageLabelItem) widgets.elementAt(i)).paint(g, false);
	}

	protected final void pointerPressed(int x, int y) {
		BaseWidget w = widgetAt(x, y);
		if (w != null) onPointerPressed(w, x, y);
	}

	protected final void pointerReleased(int x, int y) {
		BaseWidget w = widgetAt(x, y);
		if (w != null) onPointerReleased(w, x, y);
	}

	private BaseWidget widgetAt(int x, int y) {
		for (int i = 0; i < widgets.size(); i++) {
			BaseWidget w = (BaseWidget) widgets.elementAt(i);
			if (w.contains(x, y)) return w;
		}
		return null;
	}
}
