package unnamed;

import javax.microedition.lcdui.Image;

/**
 * What guidance shows, with flags of what changed (2 the maneuver text, 4 the hint, 0x100 the
 * heading, 0x400 the route text, 0x1000 the icon): the maneuver text and icon, the distance to it
 * in metres, the heading to it in degrees, the route's text and a hint.
 */
public final class NavigationState {
	public int flags;
	public Image iconImage;
	public String hint;
	public int heading;
	public String routeText;
	public String text;
	public int distance;
	int iconId = -1;

	public final String getText() {
		return text;
	}

	// The maneuver icon's id once after it changed, else -1
	public final int getIconId() {
		int id = iconId;
		iconId = -1;
		return id;
	}
}
