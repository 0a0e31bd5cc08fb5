package unnamed;

/**
 * Receives the text an edit produced for the item with the given id.
 */
public interface ItemListener {
	public void setItemText(String text, int itemId);
}
