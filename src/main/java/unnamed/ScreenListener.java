package unnamed;

/**
 * Told the result of a dialog a screen showed: BluetoothScreen's wait ends with onResult.
 */
public interface ScreenListener {
	public void onResult(int result);
}
