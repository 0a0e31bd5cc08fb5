package unnamed;

/**
 * The model behind a navigation screen: the session it reads guidance from, the guidance run and
 * the user's settings.
 */
public abstract class SceneContext extends Content {
	public Session session;
	public GameState game;
	public UserSettings prefs = new UserSettings();

	public SceneContext(int id, GameContext context) {
		super(id, context);
		session = ((Engine) context).session;
	}

	// The screen is hidden: nothing to update until it shows again
	public abstract void dispose();
}
