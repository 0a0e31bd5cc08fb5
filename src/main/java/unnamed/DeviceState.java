package unnamed;

/**
 * The device's state: locked while its keys are locked.
 */
public final class DeviceState {
	public static boolean locked;
}
