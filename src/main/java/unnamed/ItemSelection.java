package unnamed;

/**
 * A row chosen in a Menu: its index in the list and its text.
 */
public final class ItemSelection {
	public final int index;
	public final String text;

	public ItemSelection(Item row) {
		index = row == null ? -1 : row.index;
		text = row == null ? null : row.text;
	}
}
