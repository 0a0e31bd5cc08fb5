package unnamed;

/**
 * Listener for the back key.
 */
public interface BackKeyListener
{
	/**
	 * Handles the event triggered when the back key is pressed.
	 *
	 * @param keyCode the key code of the pressed key.
	 * @return true if the back event was handled; false otherwise.
	 */
	public boolean handleBackKey(int keyCode);
}
