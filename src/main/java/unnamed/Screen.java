package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The other versions' info screen: a ScrollableList whose commands (Items) go to the soft-key bar
 * and its menu; the select key's action reaches onAction and onKey, the OK and cancel soft keys
 * onBack.
 */
public abstract class Screen extends ScrollableList {
	// 3% of the reference width: the text inset
	public static final int UNIT = 3 * ScreenMetrics.referenceWidth / 100;
	public static final int MARGIN = UNIT;
	public boolean needsRedraw;
	public Item focusedItem;
	private Vector commands = new Vector();
	// Set when the commands change; the bar takes them at the next paint, once the screen set its labels
	private boolean commandsChanged = true;

	public Screen(int id, String title) {
		super(id, title);
	}

	public Screen(int id, int titleId) {
		super(id, StringTable.get(titleId));
	}

	public void paint(Graphics g) {
		paintContent(g);
	}

	protected void paintContent(Graphics g) {
	}

	public void updateLayout() {
		super.updateLayout();
		commandsChanged = true;
		host.repaint();
	}

	public final void setTitle(String text, int textId) {
		title = text != null ? text : StringTable.get(textId);
	}

	public final void setState(int state) {
		screenState = state;
	}

	public final void addItem(Item item) {
		commands.addElement(item);
		commandsChanged = true;
	}

	public final void clearItems() {
		commands.removeAllElements();
		commandsChanged = true;
	}

	public final void setCommand(Item item) {
		clearItems();
		addItem(item);
	}

	protected void paintDecorations(Graphics g) {
		if (commandsChanged) showCommands();
	}

	// The back command (position -1) goes on the soft key, all of them in the menu
	private void showCommands() {
		if (mainCanvas.gameScreen != this) return;
		Item[] items = new Item[commands.size()];
		commands.copyInto(items);
		Item back = null;
		// Not before the screen has set their labels: the popup drops an item without text
		for (int i = 0; i < items.length; i++) if (items[i].text == null || items[i].text.length() == 0) return;
		for (int i = 0; i < items.length; i++) if (items[i].position == -1) back = items[i];
		commandsChanged = false;
		mainCanvas.updateSelection(items.length, items, null, back);
	}

	public void onItemSelected(Item item) {
		onCommand(item);
	}

	public void onCommand(Item item) {
	}

	public void onSoftKeyCommand() {
		onBack();
	}

	protected void onBack() {
		MainCanvas.mainHandler.navigate(true);
	}

	public void handleCommand(int action) {
		onAction(action);
		onKey(action);
	}

	protected void onAction(int action) {
	}

	protected void onKey(int keyCode) {
	}

	protected final void restartTimer() {
		host.repaint();
	}

	public final void showNotice(int textId) {
		engine.showMessage(null, StringTable.get(textId), 4);
	}
}
