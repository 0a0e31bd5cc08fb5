package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for UI components, with layout sizes scaled by
 * ScreenMetrics.unit.
 */
public abstract class ComponentBase {
   /** 200% of the unit. */
   static final int BASE_WIDTH = ScreenMetrics.unit * 200 / 100;

   /** 2% of the unit, masked to an even value below 16. */
   static final int BORDER = (ScreenMetrics.unit * 2 / 100) & 0xe;

   /** 9% of the unit, forced odd. */
   static final int ROW_HEIGHT = (ScreenMetrics.unit * 9 / 100) | 1;

   /** 4% of the unit. */
   static final int PADDING = 4 * ScreenMetrics.unit / 100;

   /** ServerParams.logLevel percent of the unit. */
   static final int HEADER_HEIGHT = (0 + ServerParams.logLevel) * ScreenMetrics.unit / 100;

   /** 3% of the unit. */
   static final int ICON_SIZE = ScreenMetrics.unit * 3 / 100;

   /** 3% of the unit. */
   static final int MARGIN = ScreenMetrics.unit * 3 / 100;

   /** 4% of the unit. */
   static final int SPACING = ScreenMetrics.unit * 4 / 100;

   /** Icon size plus 2 pixels. */
   static final int EXTRA_GAP = ICON_SIZE + 2;

   /**
    * The size constants above are computed once when the class loads, so ScreenMetrics.unit and
    * ServerParams.logLevel must already be set. For unit 240 they are 480, 4, 21, 9, ?, 7, 7,
    * 9 and 9. BORDER wraps at 16 and above, so unit 800 gives 0.
    */
   protected boolean selected;

   protected boolean focused;

   protected boolean enabled;

   protected boolean visible;

   protected boolean pressed = false;

   protected boolean dirty = false;

   protected int cursorX;
   protected int cursorY;
   protected int scrollOffset;
   protected int itemCount;
   protected int selectedIndex = 0;
   protected int lastIndex = 0;

   public abstract void paint(Graphics g);
   public abstract void paintOverlay(Graphics g);
   abstract void attach(ViewHost host);

   protected abstract Item getItemAt(int index);

   protected abstract Item getRow(int row);

   protected abstract Item getCurrent();

   protected abstract boolean insertItem(int x, Item[] items, Item item, int param);

   protected abstract boolean fillItems(int x, Item[] arr);

   protected abstract void moveCursor(int dx, int dy);

   protected abstract int getCount();

   abstract boolean isHit(int x, int y);

   abstract boolean isInside(int x, int y);

   protected abstract void handleEvent(InputEvent ev, SoftKeyBar softkey);

   protected abstract void reset();

   protected abstract void layoutItems();

   protected abstract Item findItem(int x, int y);

   protected abstract Item findNode(int x, int y);

   protected abstract Item findEntry(int x, int y);

   abstract void clearItems();
}
