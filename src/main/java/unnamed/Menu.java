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

	public void onShow() {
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

	protected final void addItem(Item item) {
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

	// The soft keys a menu shows by mode; the canvas's own keys serve every mode here
	protected void setSoftKeys(int mode) {
	}

	public void onSoftKeyCommand() {
		onBack();
	}

	protected void onBack() { onClose();
		MainCanvas.mainHandler.navigate(true);
	}

	protected final void onItemClick(Item item) {
		onItemSelected(new ItemSelection(item));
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

	// Issue 9: navigation
	// The directions screen's menu members: its command buttons are rows, its header is painted above them
	public int baseY;
	public int selectedIndex;
	private int headerHeight;
	private Command focused;

	public final void setTitle(String text, int icon) {
		setTitle(text);
	}

	protected final void addDivider(int kind) {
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
		super.paint(g);
		if (headerHeight <= 0) return;
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, width, headerHeight);
		g.setColor(foreground);
		paintAddress(g);
	}
}
