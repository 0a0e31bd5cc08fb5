package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A plain point (kind 11 a place on the map, 12 the session's list): its coordinates and nothing
 * more.
 */
public final class MapPoint extends DisplayItem {
	public MapPoint() {
		super((byte) 12);
	}

	public MapPoint(byte kind) {
		super(kind);
	}

	public final Image getIcon(boolean large) {
		return null;
	}

	public final String buildText(boolean shallow) {
		return latitude + "," + longitude;
	}

	public final boolean isSameAs(DisplayItem other) {
		return other.kind == kind && other.latitude == latitude && other.longitude == longitude;
	}

	public final DisplayItem copy() {
		return copyInto(new MapPoint(kind));
	}
}
