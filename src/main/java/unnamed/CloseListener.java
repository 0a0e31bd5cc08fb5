package unnamed;

/**
 * Told when a Dismissable closes.
 */
public interface CloseListener {
	public void onClosed();
}
