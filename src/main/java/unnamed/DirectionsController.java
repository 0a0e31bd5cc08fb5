package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The controller's directions part: the places the directions screen shows (its model), the
 * start-point picker, and navigate, which starts guidance.
 */
public abstract class DirectionsController extends Engine {
	public final RoutePlaces route = new RoutePlaces();
	public final RoutePlaces options = route;
	public final Engine app = this;
	public PickerScreen picker;
	public boolean active;
	public int mode;
	public int nextState;
	public int returnState;

	// The directions screen for a place on the map
	public final void openDirections(DisplayItem place) {
		route.original = route.current = place;
		route.listing = (MapModel) getScreen(Screens.MAP);
		active = true;
		showScreen(Screens.DIRECTIONS);
	}

	/**
	 * Guidance from the position to the current place (mode 4: from the place to the position);
	 * mode 1 walks, the others drive.
	 */
	public final void navigate(int mode, boolean shortest, boolean split) {
		route.travelMode = (byte) (mode == 1 ? 1 : 0);
		DisplayItem place = route.current;
		((GameState) getScreen(Screens.NAV)).start(mode == 4 ? place : null, mode == 4 ? null : place, mode, (shortest ? 1 : 0) | (split ? 2 : 0));
	}

	public final String describeLocation(boolean full, int lines) {
		return route.current == null ? "" : route.current.getLabel(full);
	}

	public final Image getLocationIcon() {
		Image icon = route.current == null ? null : route.current.getIcon(true);
		return icon != null ? icon : ImageLoader.load("/i/general/my_location.png", true);
	}

	// Shows the directions again
	public abstract void refresh();

	public final void setSound(boolean on) {
		UserSettings.soundOn = on;
		UserSettings.settingsDirty = true;
	}

	// Nothing is sent to a peer here: no connection to one is open
	public final boolean isOpen() {
		return false;
	}

	public final void send(int[] history, int count, int kind) {
	}
}
