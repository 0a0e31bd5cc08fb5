package unnamed;

/**
 * The map layer guidance draws on: on while guidance runs, in night colours or not; display is
 * the layer that shows it.
 */
public final class MapLayer {
	public final MapLayer display = this;
	public boolean active;
	public boolean night;

	public final void setActive(boolean on) {
		active = on;
	}

	public final void setNightMode(boolean on) {
		night = on;
	}
}
