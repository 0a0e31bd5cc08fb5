package unnamed;

/**
 * A room model with the mode its menu asked for (pendingMode).
 */
public abstract class EditableRoomScreen extends DialogScreen {
	public int pendingMode;

	public EditableRoomScreen(int id, GameContext context) {
		super(id, context);
	}
}
