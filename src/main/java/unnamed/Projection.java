package unnamed;

/**
 * Places microdegree coordinates on a view of width x height pixels centred on a point, north up,
 * at unitsPerPixel(zoom) microdegrees a pixel; project gives screenX/screenY, toGeo lat/lon.
 */
public final class Projection {
	public int screenX;
	public int screenY;
	public int lat;
	public int lon;
	private int centerLat;
	private int centerLon;
	private int scale = 1;
	private int width;
	private int height;

	public static int unitsPerPixel(int zoom) {
		return 4 << zoom;
	}

	public final void set(int lat, int lon, int zoom, int width, int height) {
		centerLat = lat;
		centerLon = lon;
		scale = unitsPerPixel(zoom);
		this.width = width;
		this.height = height;
	}

	// True when the point lies on the view
	public final boolean project(int lat, int lon, int unused) {
		screenX = (width >> 1) + (lon - centerLon) / scale;
		screenY = (height >> 1) - (lat - centerLat) / scale;
		return screenX >= 0 && screenX < width && screenY >= 0 && screenY < height;
	}

	public final void toGeo(int x, int y) {
		lat = centerLat - (y - (height >> 1)) * scale;
		lon = centerLon + (x - (width >> 1)) * scale;
	}
}
