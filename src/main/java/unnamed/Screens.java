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
		Canvas2.engine = Canvas2.controller = c;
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
			Object made = createInbox(id, context);
			return made != null ? made : room(id, engine);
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
			else if (screen instanceof MapModel) (view = new ScrollScreen(((Content) screen).id, (Content) screen)).initItems();
			else view = roomView(screen);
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

	// Issue 11: rooms
	// The room model: nothing in the code gives it an id, it takes the one its commands leave free
	public static final int ROOM = 501;

	static Object room(int id, Engine engine) {
		if (id == ROOM) {
			RoomScreen room = new RoomScreen(id, (GameContext) engine);
			room.init();
			return room;
		}
		Content room = id == 101 || id >= 500 && id <= 504 ? (Content) engine.getScreen(ROOM) : null;
		Canvas2 view = null;
		switch (id) {
		case 101:
		case 500: // the load command's view is ReaderScreen once ScrollScreen compiles
			view = new IconBarScreen(id, room);
			break;
		case 502:
			LocationSource retry = new LocationSource(id, (GameContext) engine);
			retry.listener = (StateListener) room;
			return retry;
		case 503:
		case 504:
			view = new MenuScreen(id, room);
			break;
		}
		if (view != null) view.initItems();
		return view;
	}

	// A confirm dialog shows a LocationSource
	static Canvas2 roomView(Object model) {
		if (!(model instanceof LocationSource)) return null;
		Canvas2 view = new ConfirmScreen(((Content) model).id, (Content) model);
		view.initItems();
		return view;
	}
}
