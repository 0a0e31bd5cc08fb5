package unnamed;

/**
 * The position the map draws its accuracy circle around: coordinates in microdegrees and the
 * accuracy in metres (0 or less: none given).
 */
public final class SessionInfo {
	public int coordX = Integer.MIN_VALUE;
	public int coordY = Integer.MIN_VALUE;
	public int accuracy;

	public final void update(SessionInfo other) {
		coordX = other.coordX;
		coordY = other.coordY;
		accuracy = other.accuracy;
	}

	public final boolean isValid() {
		return coordX != Integer.MIN_VALUE && coordY != Integer.MIN_VALUE;
	}
}
