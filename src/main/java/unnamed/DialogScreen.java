package unnamed;

/**
 * A room model that may be waiting for the user's answer (answering).
 */
public abstract class DialogScreen extends Content {
	public boolean answering;

	public DialogScreen(int id, GameContext context) {
		super(id, context);
	}
}
