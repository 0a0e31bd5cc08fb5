package unnamed;

/**
 * A model behind a screen: its id and the controller, read under the names each version gave it
 * (engine, host, owner, navigator, controller: all the same GameContext).
 */
public abstract class Content extends Page {
	public int id;
	public GameContext engine;
	public GameContext host;
	public GameContext owner;
	public GameContext navigator;
	public GameContext controller, messenger;
	public boolean active;

	public Content(int id, GameContext context) {
		this.id = id;
		engine = host = owner = navigator = controller = messenger = context;
	}
}
