package unnamed;

/**
 * A task shown with a progress screen; the user's cancel reaches it here.
 */
public interface CancelListener {
	public void cancelDownload(boolean userCancelled);
}
