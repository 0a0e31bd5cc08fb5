package unnamed;

/**
 * A pending step guidance takes when its time runs out (expiresAt, -1 while paused): the timeout
 * dialog shows while it is pending.
 */
public final class Timeout {
	public Object pending;
	public long expiresAt = -1L;
	public int delay;
	private final GameState owner;

	public Timeout(GameState owner) {
		this.owner = owner;
	}

	public final void start(Object step, int ms) {
		pending = step;
		delay = ms;
		expiresAt = System.currentTimeMillis() + ms;
	}

	public final void pauseTimer() {
		if (pending != null) expiresAt = -1L;
	}

	// Takes the pending step now
	public final void resumeTimer() {
		if (pending == null) return;
		pending = null;
		owner.recalc();
	}

	// Takes the step once its time ran out
	final void check() {
		if (pending != null && expiresAt != -1L && expiresAt <= System.currentTimeMillis()) resumeTimer();
	}
}
