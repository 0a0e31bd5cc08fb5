package unnamed;

/**
 * The other versions' name for the logical screen (BaseScreen is one): its width and the side margin
 * screens leave, 6% of the reference width.
 */
public abstract class Bundle {
	public static int margin = 6 * ScreenMetrics.referenceWidth / 100;
	public int width;
}
