package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The other versions' name for an ItemList of menu rows. A chosen row reaches onItemSelected, a
 * soft-key or menu command onItemAction; buildItems makes the rows, onActivate readies them each
 * time the menu shows.
 */
public abstract class Menu extends ItemList {
	protected boolean loading;

	public Menu(int id, String title, int style) {
		super(id, title, style);
	}

	public void initItems() {
		buildItems();
	}

	// The bar gets the menu's soft keys first; onActivate may give them again by its mode
	public void onShow() {
		setSoftKeys(0);
		onActivate();
		super.onShow();
	}

	protected void buildItems() {
	}

	protected void onActivate() {
	}

	protected void onSetup() {
	}

	protected final void reset() {
		clearItems();
	}

	// A plain Item (kind 0, a label to the list) becomes a row that can be chosen; a MenuItem keeps the kind its layout gives
	protected final void addItem(Item item) {
		if (item.kind == 0 && !(item instanceof MenuItem)) item.kind = 1;
		addItemLast(item);
	}

	protected final Item getItem(int id) {
		return findItemById(id);
	}

	protected final void select(int id, boolean update) {
		selectItemById(id, update);
	}

	protected final ItemSelection getSelected() {
		return new ItemSelection(getSelectedItem());
	}

	// The soft keys a menu shows by mode: in every mode its commands go to the bar's menu and the
	// canvas's back (381) to the soft key, which reaches onSoftKeyCommand
	protected void setSoftKeys(int mode) {
		showCommands(mainCanvas.menuItems[5]);
	}

	public void onSoftKeyCommand() {
		onBack();
	}

	protected void onBack() { onClose();
		MainCanvas.mainHandler.navigate(true);
	}

	protected final void onItemClick(Item item) {
		if (options.contains(item)) onOptionSelected((MenuItem) item); else onItemSelected(new ItemSelection(item));
	}

	public void onItemSelected(Item item) {
		if (item instanceof Command) onCommand((Command) item); else onItemAction(item);
	}

	protected void onItemSelected(ItemSelection event) { onItemSelected(getSelectedItem());
	}

	protected void onItemAction(Item item) {
	}

	// The touch bar's page commands, as the keys' menu items -10 and -11 give them
	public final void setExpanded(boolean on) {
		onItemAction(mainCanvas.menuItems[2]);
	}

	public final void setHighlighted(boolean on) {
		onItemAction(mainCanvas.menuItems[3]);
	}

	// A menu's commands go to the soft-key bar's menu, its options (MenuItems) are rows; a wait shows as a row
	private final java.util.Vector commands = new java.util.Vector();
	private final java.util.Vector options = new java.util.Vector();
	private ScreenListener waitListener;
	private int waitResult;
	private Item waitRow;

	protected final void initMenu() {
		reset();
		commands.removeAllElements();
	}

	protected final void addCommand(Item item) {
		commands.addElement(item);
	}

	// Gives the commands to the bar, as they are enabled now
	protected final void updateItems() {
		showCommands(null);
	}

	private void showCommands(Item back) {
		if (mainCanvas.gameScreen != this) return;
		Item[] items = new Item[commands.size()];
		commands.copyInto(items);
		mainCanvas.updateSelection(items.length, items, null, back);
	}

	protected final void showNotice(int textId) {
		engine.showNotice(textId);
	}

	protected final void addOption(MenuItem item) {
		options.addElement(item);
		addItem(item);
	}

	protected final void clearOptions() {
		for (int i = 0; i < options.size(); i++) removeItem((Item) options.elementAt(i));
		options.removeAllElements();
	}

	protected final MenuItem getSelection() {
		Item item = getSelectedItem();
		return item instanceof MenuItem ? (MenuItem) item : null;
	}

	protected final void updateSelection(boolean repaint) {
		selectItem(getSelectedItem(), repaint);
	}

	protected final void showWaitDialog(ScreenListener listener, String text, Item command, int result) {
		waitListener = listener;
		waitResult = result;
		if (waitRow == null) addItemFirst(waitRow = new Item(text));
		updateSelection(true);
	}

	// Drops the selection; an open wait ends and its listener gets the result
	protected final void resetSelection(boolean repaint) {
		ScreenListener listener = waitListener;
		waitListener = null;
		if (waitRow != null) removeItem(waitRow);
		waitRow = null;
		resetScroll(repaint);
		if (listener != null) listener.onResult(waitResult);
	}

	protected void refreshState() {
		updateItems();
		repaintArea(0, 0, width, height);
	}

	protected void onOptionSelected(MenuItem item) {
	}

	// The directions screen's menu members: its command buttons are rows, its header is painted above them
	public int baseY;
	public int selectedIndex;
	private int headerHeight;
	private Command focused;

	public final void setTitle(String text, int icon) {
		setTitle(text);
	}

	// A line between groups of rows; its kind is its id
	protected final void addDivider(int kind) {
		addItemLast(new Divider(kind));
	}

	// A label row (kind 0) that keys pass over (flag 4), that never grows (16) and that touches miss (256)
	private static final class Divider extends Item {
		Divider(int kind) {
			super(kind, null);
			this.kind = 0;
			flags = 4 | 16 | 256;
		}

		public void layout(int w, boolean again) {
			width = w;
			weight = stretchedHeight = Bundle.margin >> 1;
		}

		public void paint(Graphics g, int h, boolean selected) {
			g.setColor(AppSettings.colorSeparator);
			g.drawLine(left, h >> 1, left + width, h >> 1);
		}
	}

	protected final void addCommand(CommandButton button) {
		addItemLast(button);
	}

	protected final void focus(CommandButton button, boolean update) {
		focused = button;
		selectItem(button, update);
	}

	protected final Command getFocusedCommand() {
		return focused;
	}

	protected final void setHeaderHeight(int h) {
		headerHeight = h;
	}

	protected void refreshMenu() {
		repaintArea(0, 0, width, height);
	}

	protected void onClose() {
	}

	protected void onCommand(Command cmd) {
	}

	protected void paintAddress(Graphics g) {
	}

	public void paint(Graphics g) {
		Item.focused = getSelectedItem();
		super.paint(g);
		Item.focused = null;
		if (headerHeight <= 0) return;
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, width, headerHeight);
		g.setColor(foreground);
		paintAddress(g);
	}
}
