package unnamed;

public final class ScreenMetrics {

    public static int referenceWidth;
    public static int maxBound;
    public static int maxExtent;
    // Percent of the reference size the screen shows at
    public static int scale = 100;

    static {
        // The percentage sizes in ScrollableList are derived from this width.
        referenceWidth = 280;
        maxBound = 0x7FFFFF;
        maxExtent = maxBound;
    }
}
