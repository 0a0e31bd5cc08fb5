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
		BaseScreen.engine = BaseScreen.controller = c;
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
		case BLUETOOTH: return new BluetoothModel(id, context);
		case TEXT: case CONFIRM: case IMAGE: case INFO: case OPTIONS: return screen(id, context);
		case DIRECTIONS: case 601: case NAV: return navigation(id, context);
		default:
			Object made = createInbox(id, context);
			return made != null ? made : room(id, engine);
		}
	}

	/**
	 * The view that shows a screen or model: a screen shows itself, a model its view, made once.
	 */
	static BaseScreen viewOf(Object screen) {
		if (screen == null || screen instanceof BaseScreen) return (BaseScreen) screen;
		BaseScreen view = (BaseScreen) views.get(screen);
		if (view == null) {
			if (screen instanceof ActivationScreen) (view = new LanguageMenu(((Content) screen).id, (Content) screen)).initItems();
			else if (screen instanceof GameState) (view = new GuidanceScreen(((Content) screen).id, (Content) screen)).initItems();
			else if (screen instanceof MapModel) (view = new ScrollScreen(((Content) screen).id, (Content) screen)).initItems();
			else if (screen instanceof BluetoothModel) (view = ((BluetoothModel) screen).view = new BluetoothScreen((Content) screen)).initItems();
			else if (screen instanceof Content) view = infoView((Content) screen);
			if (view != null) views.put(screen, view);
		}
		return view;
	}

	// TextScreen's id is the code's; the confirm dialog's, the image screen's and the info list's models, and the options screen are these
	public static final int TEXT = 2, CONFIRM = 3, IMAGE = 4, INFO = 5, OPTIONS = 6;

	private static Object screen(int id, GameContext context) {
		if (id == OPTIONS) {
			Screen s = new OptionsScreen(id, controller.preferences);
			s.initItems();
			return s;
		}
		return id == CONFIRM || id == TEXT ? new LocationSource(id, context) : id == IMAGE ? (Content) new ImageContent(id, context) : new Preferences(id, context);
	}

	private static BaseScreen infoView(Content model) {
		Screen view = model instanceof LocationSource ? (model.id == TEXT ? (Screen) new TextScreen(model) : new ConfirmScreen(model.id, model)) : model instanceof ImageContent ? (Screen) new ImageScreen(model.id, model) : model instanceof Preferences ? new MapInfoScreen(model.id, model) : null;
		if (view != null) view.initItems();
		return view;
	}

	private static Object createInbox(int id, GameContext context) {
		switch (id) {
		case 652:
			return new ContentLoader(id, context);
		case 700:
			return new Messenger(controller);
		case 702:
			SmsInbox.setStore(context.getRmsStores());
			return new SmsInbox(id, context);
		default:
			return null;
		}
	}

	// The room model and its icon bar: nothing in the code gives them ids, they take ones its commands leave free
	public static final int ROOM = 501, ICON_BAR = 505;

	static Object room(int id, Engine engine) {
		if (id == ROOM) {
			RoomScreen room = new RoomScreen(id, (GameContext) engine);
			room.init();
			return room;
		}
		Content room = id >= 500 && id <= ICON_BAR ? (Content) engine.getScreen(ROOM) : null;
		BaseScreen view = null;
		switch (id) {
		case ICON_BAR:
			view = new IconBarScreen(id, room);
			break;
		case 500:
			view = new ReaderScreen(id, room);
			views.put(((MapCanvas) view).mapModel, view);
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

	// The Bluetooth GPS screen's id is the code's; nothing in the code opens it
	public static final int BLUETOOTH = 111;

	// The directions screen and guidance: ids the code leaves free beside the picker's 601
	public static final int DIRECTIONS = 600, NAV = 602;

	private static Object navigation(int id, GameContext context) {
		BaseScreen s = id == DIRECTIONS ? new DirectionsScreen(id, context) : id == NAV ? null : (BaseScreen) new PickerScreen(id);
		if (s == null) return new GameState(id, context);
		s.initItems();
		return s;
	}
}
