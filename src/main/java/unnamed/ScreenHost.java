package unnamed;

/**
 * The controller's navigation, as the soft keys call it, and whether a dialog holds the display.
 */
public interface ScreenHost {
	public void navigate();
	public void navigate(boolean back);
	public boolean isModal();
}
