/*
 * Declares the contract for a scrollable, touchable view of items. Subclasses paint a main layer
 * and an overlay, answer point hit tests, look items up by point or index, fill and insert into
 * item arrays, and scroll by a delta. They are attached to a screen and soft-key bar before use
 * and released afterward. The protected flags and offsets hold interaction and scroll state shared
 * with subclasses, and the static sizes scale with the reference screen width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class AbstractMapView {
    protected boolean pressed;
    protected boolean selected;
    protected boolean visible;
    protected boolean enabled;
    protected boolean dragging = false;
    protected boolean animating = false;
    protected int offsetX;
    protected int offsetY;
    protected int scrollX;
    protected int scrollY;
    protected int zoomLevel = 0;
    protected int frameCount = 0;
    /**
     * Each size here is a percentage of ScreenMetrics.referenceWidth using integer division; for a
     * reference width of 240, panelWidth is 480 and labelPadding is 9.
     */
    static final int panelWidth = 200 * ScreenMetrics.referenceWidth / 100;
    /**
     * Masking with 14 keeps the width even and at most 14: a reference width of 240 gives 4, while
     * 480 gives 9, which the mask lowers to 8.
     */
    static final int lineWidth = (2 * ScreenMetrics.referenceWidth / 100) & 14;
    static final int labelPadding = 4 * ScreenMetrics.referenceWidth / 100;
    static final int fontPad = (0 + ServerParams.logLevel) * ScreenMetrics.referenceWidth / 100;
    static final int lineSpacing = 3 * ScreenMetrics.referenceWidth / 100;
    static final int edgePadding = 3 * ScreenMetrics.referenceWidth / 100;
    static final int iconSpacing = 4 * ScreenMetrics.referenceWidth / 100;
    static final int verticalSpacing = lineSpacing + 2;
    static final int gap = lineSpacing, padding = labelPadding, margin = edgePadding, baseSize = fontPad, smallGap = verticalSpacing;
    protected boolean opened;

    public abstract void paint(Graphics graphics);

    public abstract void paintOverlay(Graphics graphics);

    abstract void handleEvent(CommandSink sink);

    abstract boolean containsPoint(int x, int y);

    abstract boolean isHit(int x, int y);

    protected abstract Item findAt(int x, int y);

    protected abstract Item findNear(int x, int y);

    protected abstract Item itemAt(int index);

    protected abstract int getCount();

    protected abstract boolean fillItems(int guess, Item[] out);

    protected abstract Item findInside(int x, int y);

    protected abstract boolean insertItem(int capacity, Item[] items, Item source, int sourceHint);

    protected abstract void scroll(int deltaX, int deltaY);

    protected abstract Item itemAtIndex(int index);

    protected abstract Item selectedItem();

    protected abstract void navigateBack();

    protected abstract void attach(BaseScreen canvas, SoftKeyBar anchor);

    abstract void release();

    protected abstract void reset();

    protected abstract void layout();
}
