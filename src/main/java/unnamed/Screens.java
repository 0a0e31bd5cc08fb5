package unnamed;

import java.util.Hashtable;

/**
 * The screen registry: makes the screens and models by the ids the code gives them, and the view
 * that shows each model.
 */
public final class Screens {
	// The map, which start() opens; nothing in the code gives it an id
	public static final int MAP = 1;

	static AppController controller;
	private static final Hashtable views = new Hashtable();

	public static void init(AppController c) {
		controller = c;
		views.clear();
	}

	/**
	 * A new screen or model for id, or null when no screen has that id.
	 */
	static Object create(int id, Engine engine) {
		GameContext context = (GameContext) engine;
		switch (id) {
		case MAP:
			return new MapModel(id, context);
		case 214:
			return new ActivationScreen(id, context);
		default:
			return createInbox(id, context);
		}
	}

	/**
	 * The view that shows a screen or model: a screen shows itself, a model its view, made once.
	 */
	static Canvas2 viewOf(Object screen) {
		if (screen == null || screen instanceof Canvas2) return (Canvas2) screen;
		Canvas2 view = (Canvas2) views.get(screen);
		if (view == null) {
			if (screen instanceof ActivationScreen) view = new LanguageMenu(((Content) screen).id, (Content) screen);
			if (screen instanceof MapModel) (view = new ScrollScreen(((Content) screen).id, (Content) screen)).initItems();
			if (view != null) views.put(screen, view);
		}
		return view;
	}

	// Issue 10: inbox
	private static Object createInbox(int id, GameContext context) {
		switch (id) {
		case 652:
			return new ContentLoader(id, context);
		case 700:
			return new Messenger(controller);
		case 702:
			SmsInbox.setStore(context.getMenuScreen());
			return new SmsInbox(id, context);
		default:
			return null;
		}
	}
}
