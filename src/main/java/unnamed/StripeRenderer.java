/*
 * Draws a bar gauge of up to five filled stripes stacked upward from a bottom row. The constructor
 * insets the given bounds and derives a row height. drawGrid picks a full scale from model.type
 * and adds stripes while model.getValue() stays at or under a shrinking threshold.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StripeRenderer extends Painter {

   /**
    * Full scale is 200 when model.type exceeds 222, otherwise 400; it is split into five equal
    * steps.
    */
   private static int smallStep = 200;
   private static int largeStep = 400;
   private int left;
   private int top;
   private int width;
   private int rowHeight;
   private int color = 11776947;
   private Network model;

   public StripeRenderer(int x, int y, int totalWidth, int totalHeight, Network model) {
      this.left = x + 4;
      this.top = y + 3;
      // Example: totalHeight 78 gives a row height of (78 − 18) / 5 = 12, and totalWidth 100 gives
      // width 91.
      this.rowHeight = (totalHeight - 12 - 3 - 3) / 5;
      this.width = totalWidth - 8 - 1;
      this.model = model;
   }

   public final void drawGrid(Graphics graphics) {
      int range = this.model.type > 222 ? smallStep : largeStep;
      int stripeStep = range / 5;
      // The bottom stripe sits four row pitches (rowHeight + 3) below top.
      int y = this.top + ((3 + this.rowHeight) << 2);
      int threshold = stripeStep * 5;
      graphics.setColor(this.color);

      // draws up to five stripes from the bottom while the value stays under the shrinking threshold
      while (this.model.getValue() <= threshold && y >= this.top) {
         graphics.fillRect(this.left, y, this.width, this.rowHeight);
         y -= 3 + this.rowHeight;
         threshold -= stripeStep;
      }
   }
}
