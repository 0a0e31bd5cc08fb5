package unnamed;

/**
 * Hears how a ContentLoader load ends: the filled request, or the error's text.
 */
public interface LoadListener {
	public void complete(BinaryRecord data);

	public void fail(String message);
}
