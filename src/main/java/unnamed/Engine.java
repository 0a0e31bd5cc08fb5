package unnamed;

/**
 * Text-entry broker: an ItemList names itself owner of an edit, the listener runs the edit, and
 * the text of the closed store goes back to the owner.
 */
public final class Engine implements CloseListener {
	public static Engine instance;
	public Dismissable store;
	public Dismissable listener;
	public ItemListener owner;
	public int ownerIndex;

	public final void onClosed() {
		if (owner != null) owner.setItemText(store.getText(), ownerIndex);
	}
}
