package unnamed;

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

	protected void onBack() {
		MainCanvas.mainHandler.navigate(true);
	}

	protected final void onItemClick(Item item) {
		onItemSelected(new ItemSelection(item));
	}

	public void onItemSelected(Item item) {
		onItemAction(item);
	}

	protected void onItemSelected(ItemSelection event) {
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
}
