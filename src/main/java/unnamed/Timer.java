package unnamed;

/**
 * The other versions' name for a TimerTask.
 */
public class Timer extends TimerTask {
	public Timer(int id) {
		super(id);
	}
}
