package unnamed;

/**
 * The controller as its parts see it: GpsStatusPanel reads its GPS reading, GPS state (0 and 5:
 * no fix time) and the current status; ResourceDownloader asks it for properties.
 */
public abstract class Controller implements AppContext {
	public GpsInfo gpsInfo = new GpsInfo();
	public int gpsState;

	public abstract void readStatus(GpsStatus status);

	public abstract String getProperty(String key);
}
