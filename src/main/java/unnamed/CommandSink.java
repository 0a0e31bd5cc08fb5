package unnamed;

/**
 * Repeats a key code for the screen it is bound to (Scrollable.consumeKey) or drives the popup it
 * is attached to (0x50001 animates, other codes move the selection). The canvas schedules it
 * once a frame is drawn while pending.
 */
public final class CommandSink extends TimerTask implements Widget {
	boolean pending;
	boolean locked;
	private MainCanvas canvas;
	private BaseScreen screen;
	private PopupMenu menu;
	private int code;
	private int interval;
	// Cleared by cancel, so a run the canvas scheduled just before it does nothing
	private boolean armed;

	CommandSink(MainCanvas canvas) {
		super(0);
		this.canvas = canvas;
	}

	final void bind(BaseScreen target) {
		cancel();
		screen = target;
		menu = null;
	}

	final void attach(PopupMenu popup) {
		cancel();
		menu = popup;
		popup.selected = true;
	}

	// Fires code after delay, then every interval (none when interval < 0) while the target wants more
	final void sendCommand(int code, int delay, int interval) {
		this.code = code;
		this.delay = delay;
		this.interval = interval;
		pending = armed = true;
		canvas.requestRepaint();
	}

	final void startRepeat(int code, int delay, int interval) {
		sendCommand(code, delay, interval);
	}

	final void start(int code, int delay, int interval) {
		sendCommand(code, delay, interval);
	}

	final void startDelayed(int code, int delay) {
		sendCommand(code, delay, -1);
	}

	// The other versions' names: post with period 0 keeps the interval setRepeat gave
	final void post(int code, int delay, int period) {
		sendCommand(code, delay, period > 0 ? period : interval);
	}

	final void setRepeat(int period, int steps) {
		interval = period;
	}

	final void clear() {
		cancel();
	}

	final void cancel() {
		pending = armed = false;
		Scheduler.cancel(this);
	}

	final void dismiss() {
		cancel();
	}

	final void stopRepeat() {
		cancel();
	}

	final void stop() {
		cancel();
	}

	public final boolean onTimer(int timerId) {
		if (!armed) return false;
		pending = false;
		int r = -1;
		if (menu != null) r = code == 0x50001 ? menu.animate() : menu.moveSelection(code);
		else if (screen instanceof Scrollable) r = ((Scrollable) screen).consumeKey(code);
		if (r < 0 || interval < 0) return false;
		delay = interval;
		return true;
	}
}
