package unnamed;

/**
 * What GpsStatusPanel asks of the controller: its GPS reading, GPS state (0 and 5: no fix time)
 * and the current status.
 */
public abstract class Controller {
	public GpsInfo gpsInfo = new GpsInfo();
	public int gpsState;

	public abstract void readStatus(GpsStatus status);
}
