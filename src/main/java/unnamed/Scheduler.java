package unnamed;

/**
 * The timer thread as the MIDlet names it; TaskScheduler runs it.
 */
public final class Scheduler {

	public Scheduler() {
		TaskScheduler.start(7);
	}

	public static void schedule(TimerTask task, Widget widget, int delay) {
		TaskScheduler.submit(task, widget, delay);
	}

	public static void cancel(TimerTask task) {
		TaskScheduler.cancel(task);
	}
}
