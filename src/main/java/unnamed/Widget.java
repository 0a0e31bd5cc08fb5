package unnamed;

/**
 * Receives the ticks of a TimerTask given to Scheduler; returning true schedules the task again.
 */
public interface Widget {
	public boolean onTimer(int timerId);
}
