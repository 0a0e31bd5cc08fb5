package unnamed;

/**
 * GPS state read by Controller.readStatus: fix is 0 without a fix, signal the signal strength.
 */
public class GpsStatus {
	public int fix;
	public int signal;
}
