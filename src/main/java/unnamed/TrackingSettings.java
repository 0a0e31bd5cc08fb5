package unnamed;

/**
 * Tracking state a GPS screen reports.
 */
public interface TrackingSettings {
	public boolean isActive();
	public int getMinutes();
}
