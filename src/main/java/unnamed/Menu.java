package unnamed;

/**
 * The other versions' name for an ItemList of menu rows.
 */
public abstract class Menu extends ItemList {
	public Menu(int id, String title, int style) {
		super(id, title, style);
	}
}
