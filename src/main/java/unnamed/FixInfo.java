package unnamed;

/**
 * A GPS reading as guidance uses it: status (1 a current fix, 0 none), its time, the speed and
 * the speed limit of the road it is on (iconId, 0 none).
 */
public final class FixInfo {
	public int status;
	public long time;
	public int speed;
	public int iconId;

	public static String iconPath(int limit) {
		return "/i/speed/" + limit + ".png";
	}
}
