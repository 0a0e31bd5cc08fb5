package unnamed;

/**
 * The item last copied on the map; the map shows it as its origin context marker.
 */
public final class Clipboard {
	public static DisplayItem item;

	public static void copy(DisplayItem source) {
		item = source == null ? null : source.copy();
	}
}
