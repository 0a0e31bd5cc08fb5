package unnamed;

import java.util.Date;

/**
 * The last GPS reading a Controller keeps: coordinates, a value with its unit, the fix time and
 * flags of what changed (8 time, 16 coordinates, 64 value).
 */
public class GpsInfo {
	public int changeFlags;
	public int value;
	public Date time;
	public int latE6 = Integer.MIN_VALUE;
	public int lngE6 = Integer.MIN_VALUE;

	// Latitude and longitude in degrees with three decimals (short enough for the GPS panel's half row), or "--" before a fix
	public String getCoordinates() {
		if (latE6 == Integer.MIN_VALUE) return "--";
		return Arrows.formatValue(latE6 / 1000, false, (byte) 3) + "," + Arrows.formatValue(lngE6 / 1000, false, (byte) 3);
	}
}
