package unnamed;

/**
 * The controller's navigation, as the soft keys call it.
 */
public interface ScreenHost {
	public void navigate();
	public void navigate(boolean back);
}
