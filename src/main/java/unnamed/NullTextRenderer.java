/*
 * Text renderer whose methods leave every argument untouched, so callers get a zero width and an
 * unchanged screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Measuring always returns 0, and drawText draws nothing.
 */
public final class NullTextRenderer {
   private static int limit = 100000;
   private static long lastTime = 0L;
   private static long total = 0L;

   private static int count = 0;

   /**
    * Nothing is read, so any array, null included, and any n give 0.
    */
   public final int measure(final char[] array, final int[] array2, final int n) {
      return 0;
   }

   public final void drawText(final char[] array, final Graphics g, final int[] position, final int[] charData, final int align) {

   }
}
