package unnamed;

/**
 * A model's command (GameContext.createCommand): starting it shows the view registered under its
 * id, the retry dialog with the model's status; reset makes the shown view reread its model.
 */
public final class ViewCommand implements Playable {
	private final Engine engine;
	private final int id;
	private final Content content;

	public ViewCommand(Engine engine, int id, Content content) {
		this.engine = engine;
		this.id = id;
		this.content = content;
	}

	public final void start() {
		Object model = engine.getScreen(id);
		if (model instanceof LocationSource) ((LocationSource) model).message = ((AbstractRoomScreen) content).status;
		engine.showScreen(id);
	}

	public final int getState() {
		return engine.canvas.gameScreen == Screens.viewOf(engine.getScreen(id)) ? 1 : 0;
	}

	public final void reset() {
		if (getState() == 1) {
			engine.canvas.gameScreen.onShow();
			engine.canvas.requestRepaint();
		}
	}

	public final void stop() {
	}

	public final void pause() {
	}

	public final void resume() {
	}

	public final void abort() {
	}

	public final void close() {
	}
}
