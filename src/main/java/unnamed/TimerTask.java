package unnamed;

/**
 * A timer of the Scheduler's queue: id, listener and delay, and its place in the queue.
 */
public class TimerTask {
	public int id;
	Widget listener;
	int delay;
	long fireTime;
	TimerTask next;
	TimerTask prev;
	boolean queued;
	boolean scheduled;

	public TimerTask(int id) {
		this.id = id;
	}
}
