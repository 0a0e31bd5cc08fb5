package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A guidance run (registry id Screens.NAV): asks the server for a route (RouteRequest), then each
 * second reads the position from the session and fills its navigation state: the next maneuver's
 * text, icon, distance and heading. A point counts as passed within the origin radius or once the
 * one after it is nearer, the last one as reached within the destination radius; further than the corridor radius off the route,
 * a recalculation waits on the timeout.
 */
public final class GameState extends SceneContext implements Widget, MessageListener {
	public final Timeout timeout = new Timeout(this);
	public final MapLayer navigator = new MapLayer();
	private final GpsFix fix = new GpsFix();
	private DisplayItem from;
	private DisplayItem to;
	private byte mode;
	private byte flags;
	private RouteRequest request;
	private TimerTask timer;
	private String routeText;
	private int[] lats;
	private int[] lons;
	private short[] icons;
	private short[] limits;
	private String[] texts;
	private int next;
	private long fixTime;

	public GameState(int id, GameContext context) {
		super(id, context);
		game = this;
	}

	public final boolean isReady() {
		return lats != null;
	}

	// Guidance from one place to another; null is the position
	public final void start(DisplayItem origin, DisplayItem destination, int travelMode, int routeFlags) {
		from = origin;
		to = destination;
		mode = (byte) travelMode;
		flags = (byte) routeFlags;
		lats = null;
		recalc();
	}

	// Asks for the route again, from the position when guidance started there
	public final void recalc() {
		timeout.pending = null;
		RouteRequest r = new RouteRequest();
		if (!place(from, r, true) || !place(to, r, false)) {
			engine.showMessage(null, StringTable.get(79), 4);
			return;
		}
		r.mode = mode;
		r.flags = flags;
		RequestQueue queue = ((Engine) engine).getRequestQueue();
		if (request != null) queue.cancel(request);
		request = r;
		queue.submit(r, this, 1);
	}

	private boolean place(DisplayItem item, RouteRequest r, boolean origin) {
		int lat = item == null ? position() : item.latitude, lon = item == null ? fix.lngE6 : item.longitude;
		if (lat == Integer.MIN_VALUE) return false;
		if (origin) {
			r.originLat = lat;
			r.originLon = lon;
		} else {
			r.destLat = lat;
			r.destLon = lon;
		}
		return true;
	}

	private int position() {
		session.refreshWithin(fix, 60);
		return fix.latE6;
	}

	public final void onMessage(Message source, byte type, byte[] data) {
		if (source != request || type != 19) return;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			routeText = in.readUTF();
			int n = in.readShort();
			lats = new int[n];
			lons = new int[n];
			icons = new short[n];
			limits = new short[n];
			texts = new String[n];
			for (int i = 0; i < n; i++) {
				lats[i] = in.readInt();
				lons[i] = in.readInt();
				icons[i] = in.readShort();
				limits[i] = in.readShort();
				texts[i] = in.readUTF();
			}
			next = n > 1 ? 1 : 0;
		} catch (IOException e) {
			lats = null;
		}
	}

	public final void onError(Message source, byte code, String detail) {
		if (source == request) engine.showMessage(null, StringTable.format(8, "<app_name>", ServerParams.appName), 0);
	}

	public final void onComplete(Message source) {
		if (source != request) return;
		request = null;
		if (lats == null) return;
		NavigationState s = session.navigationState;
		s.routeText = routeText;
		s.iconId = icons[next];
		s.iconImage = ImageLoader.load("/i/" + icons[next] + ".png", true);
		navigator.setActive(true);
		((Engine) engine).showScreen(id);
	}

	// While the screen shows, a tick a second
	public final void resume() {
		if (timer == null && lats != null) timer = TaskScheduler.submit(null, this, 1000);
	}

	public final void dispose() {
		TaskScheduler.cancel(timer);
		timer = null;
	}

	public final boolean onTimer(int id) {
		if (timer == null) return false;
		timeout.check();
		update(0);
		return true;
	}

	/**
	 * Reads the position and moves the guidance along: flags of what changed go to the screen.
	 */
	final void update(int changed) {
		if (lats == null) return;
		NavigationState s = session.navigationState;
		FixInfo gps = session.gps;
		session.refreshWithin(fix, 10);
		gps.time = System.currentTimeMillis();
		gps.status = fix.latE6 == Integer.MIN_VALUE ? 0 : 1;
		if (gps.status == 1) {
			fixTime = fix.timestamp;
			gps.speed = fix.speed;
			int last = lats.length - 1;
			while (next < last && (distance(lats[next], lons[next]) <= Defaults.originRadius || distance(lats[next + 1], lons[next + 1]) < distance(lats[next], lons[next]))) {
				next++;
				s.iconId = icons[next];
				s.iconImage = ImageLoader.load("/i/" + icons[next] + ".png", true);
				changed |= 0x1000 | 2;
			}
			gps.iconId = limits[next];
			s.distance = distance(lats[next], lons[next]);
			s.heading = bearing(lons[next] - fix.lngE6, lats[next] - fix.latE6);
			changed |= 0x100;
			if (next == last && s.distance <= Defaults.destinationRadius) s.distance = 0;
			else if (next > 0 && timeout.pending == null && offRoute(next) > Defaults.corridorRadius) {
				timeout.start(new int[] {fix.latE6, fix.lngE6}, 10000);
				changed |= 4;
			}
		}
		if (s.text != texts[next]) changed |= 2;
		s.text = texts[next];
		s.hint = timeout.pending != null ? StringTable.get(343) : null;
		s.flags |= changed | 4 | 0x400;
		NavigationScreen view = (NavigationScreen) Screens.viewOf(this);
		view.prepareScene();
		view.onUpdate(s.flags);
		((Engine) engine).canvas.requestRepaint();
	}

	// Metres from the position to a point (a microdegree is about a ninth of a metre)
	private int distance(int lat, int lon) {
		return norm((int) ((long) (lon - fix.lngE6) * MathUtil.cos(fix.latE6) / 100000000L), lat - fix.latE6) / 9;
	}

	private static int norm(int dx, int dy) {
		dx = Math.abs(dx);
		dy = Math.abs(dy);
		return dx > dy ? dx + dy / 2 : dy + dx / 2;
	}

	// Metres from the position to the leg ending at point i
	private int offRoute(int i) {
		long ax = lons[i - 1] - fix.lngE6, ay = lats[i - 1] - fix.latE6, bx = lons[i] - lons[i - 1], by = lats[i] - lats[i - 1];
		long len = bx * bx + by * by;
		long t = len == 0 ? 0 : -(ax * bx + ay * by) * 1000 / len;
		if (t < 0) t = 0;
		if (t > 1000) t = 1000;
		return norm((int) ((ax + bx * t / 1000) * MathUtil.cos(fix.latE6) / 100000000), (int) (ay + by * t / 1000)) / 9;
	}

	// Degrees anticlockwise from east, within a few degrees
	static int bearing(int dx, int dy) {
		int ax = Math.abs(dx), ay = Math.abs(dy);
		if (ax == 0 && ay == 0) return 90;
		int a = ax >= ay ? 45 * ay / ax : 90 - 45 * ax / ay;
		if (dx < 0) a = 180 - a;
		return dy < 0 ? 360 - a : a;
	}

	public final boolean updateFix(FixInfo out, long now) {
		FixInfo gps = session.gps;
		out.status = gps.status;
		out.time = fixTime;
		out.speed = gps.speed;
		out.iconId = gps.iconId;
		return gps.status == 1;
	}

	// The route's menu: the directions screen
	public final void showMenu() {
		((Engine) engine).showScreen(Screens.DIRECTIONS);
	}

	// The view registered under the command's id
	public final void runCommand(int command) {
		if (((Engine) engine).getScreen(command) != null) ((Engine) engine).showScreen(command);
	}

	// Ends guidance and goes back to the map
	public final void quit() {
		stop();
		((Engine) engine).showScreen(Screens.MAP);
	}

	public final void stop() {
		dispose();
		timeout.pending = null;
		navigator.setActive(false);
		lats = null;
	}

	public final void notifyKeyDown(int index) {
	}

	public final void notifyKeyUp(int index) {
	}

	// The route's points as places for the map
	public final DisplayItem[] getPoints() {
		DisplayItem[] points = new DisplayItem[lats == null ? 0 : lats.length];
		for (int i = 0; i < points.length; i++) {
			points[i] = new MapPoint((byte) 11);
			points[i].latitude = lats[i];
			points[i].longitude = lons[i];
			points[i].title = texts[i];
		}
		return points;
	}
}
