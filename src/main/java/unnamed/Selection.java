package unnamed;

/**
 * The item last picked to be handed on (the inbox's forward).
 */
public final class Selection {
	public static DisplayItem item;

	public static void select(DisplayItem selected) {
		item = selected;
	}
}
