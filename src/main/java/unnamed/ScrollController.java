/*
 * Tracks a moving point in screen space and clips the segment from its previous position to its
 * current one against a bounds box. setStart converts fixed-point input into pixels with y flipped
 * and, when asked, makes the previous and current points the segment's ends, ordered by y.
 * clipToBounds then trims that segment, stepTowards advances part way from the previous point
 * toward the current one, and computeOutcode reports which sides the pair crosses. Every bounds
 * test follows the owner's dynamicRange switch, which replaces the left and right edges with a
 * range centred between them that widens as startY drops below height.
 */
package unnamed;

final class ScrollController
{
    private int prevX;
    private int prevY;
    private int curX;
    private int curY;

    int left;
    int right;
    int top;
    int bottom;
    /**
     * Fixed-point multiplier: a coordinate times scale, divided by 1024, gives pixels.
     */
    int scale;
    /**
     * In clipToBounds, half of size plus 2 pads the clip box on every side.
     */
    int size;
    int height;
    int startX;
    int startY;
    int endX;
    int endY;

    /**
     * True when setStart swapped the ends so that startY <= endY; clipToBounds and stepTowards use
     * it to restore the caller's order.
     */
    private boolean flipped;
    /**
     * Set by clipToBounds when the start or the end was moved onto a bound.
     */
    private boolean startClamped;
    private boolean endClamped;

    int extent;
    /**
     * In dynamicRange mode, the half-width of the x range before the slope term is added;
     * rangeSlope adds this many 1/1024 pixels per pixel of startY above height.
     */
    int baseRange;
    int rangeSlope;

    private DeviceContext2 owner;

    ScrollController(DeviceContext2 owner)
    {
        this.owner = owner;
    }

    /**
     * With save false only the current point moves. With save true the old current point becomes
     * the start and the new one the end, swapped if needed so startY <= endY, which the vertical
     * case of clipToBounds relies on.
     */
    final void setStart(int xFrac, int yFrac, boolean save)
    {
        if (save)
        {
            this.prevX = this.curX;
            this.prevY = this.curY;
        }

        // Adding 512 before the 10-bit shift rounds to the nearest pixel: x 3 at scale 1000 gives
        // (3000 + 512) >> 10 = 3. Y is measured down from height, so it grows as the input y
        // shrinks.
        this.curX = xFrac * this.scale + 512 >> 10;
        this.curY = this.height - (yFrac * this.scale + 512 >> 10);
        // Cleared on every call, so a call with save false also forgets an earlier swap.
        this.flipped = false;

        if (save)
        {
            this.startX = this.prevX;
            this.endX = this.curX;
            this.startY = this.prevY;
            this.endY = this.curY;

            if (this.startY > this.endY)
            {
                int tmpY = this.startY;
                this.startY = this.endY;
                this.endY = tmpY;
                int tmpX = this.startX;
                this.startX = this.endX;
                this.endX = tmpX;
                this.flipped = true;
            }
        }
    }

    /**
     * Returns true when nothing usable is left: the segment misses the box entirely, or it was
     * clipped and its squared length is under 10. The clamp flags report which ends moved, in the
     * caller's original order.
     */
    final boolean clipToBounds()
    {
        this.endClamped = false;
        this.startClamped = false;
        boolean collapsed = false;
        int dx = this.endX - this.startX;
        int dy = this.endY - this.startY;
        // The box is padded by half the size plus 2, e.g. size 10 gives 7 pixels beyond each
        // bound.
        int pad = (this.size >> 1) + 2;
        int minY = this.top - pad;
        int maxY = this.bottom + pad;
        int minX;
        int maxX;

        // In dynamicRange mode the top moves up by a third of height and x spans centerX ±
        // (baseRange + (height - startY) * rangeSlope / 1024); height 200, startY 100, rangeSlope
        // 512 and baseRange 40 give ±90. startY is read here, before clipping moves it.
        if (owner.dynamicRange)
        {
            int centerX = (this.left + this.right) >> 1;
            minY -= this.height / 3;
            int j = this.baseRange;
            if (this.startY < this.height)
            {
                int k1 = (this.height - this.startY) * this.rangeSlope >> 10;
                j += k1;
            }
            minX = centerX - j;
            maxX = centerX + j;
        }
        else
        {
            minX = this.left - pad;
            maxX = this.right + pad;
        }

        // Every intersection below is computed from the unclipped start and the original dx and
        // dy, so clipping one end never shifts the line being followed.
        int origStartX = this.startX;
        int origStartY = this.startY;

        // A vertical segment is either wholly outside in x or only needs its y ends clamped; this
        // relies on startY <= endY.
        if (dx == 0)
        {
            if (this.startX < minX || this.startX > maxX)
            {
                dy = 0;
            }
            else
            {
                if (this.startY < minY)
                {
                    this.startClamped = true;
                    this.startY = minY;
                }
                if (this.endY > maxY)
                {
                    this.endClamped = true;
                    this.endY = maxY;
                }
                dy = this.endY - this.startY;
                if (dy < 0)
                {
                    dy = 0;
                }
            }
        }
        else if (dy == 0)
        {
            // A horizontal segment going left (dx < 0) has its end on the left, so endX is clamped
            // to minX and startX to maxX.
            if (this.startY < minY || this.startY > maxY)
            {
                dx = 0;
            }
            else if (dx > 0)
            {
                if (this.startX < minX)
                {
                    this.startClamped = true;
                    this.startX = minX;
                }
                if (this.endX > maxX)
                {
                    this.endClamped = true;
                    this.endX = maxX;
                }
                dx = this.endX - this.startX;
                if (dx < 0)
                {
                    dx = 0;
                }
            }
            else if (dx < 0)
            {
                if (this.endX < minX)
                {
                    this.startClamped = true;
                    this.endX = minX;
                }
                if (this.startX > maxX)
                {
                    this.endClamped = true;
                    this.startX = maxX;
                }
                dx = this.endX - this.startX;
                if (dx > 0)
                {
                    dx = 0;
                }
            }
        }
        else
        {
            // Cohen–Sutherland clipping: bit 2 is left, 1 right, 8 above minY and 4 below maxY.
            // The loop stops when both codes are 0 (inside) or share a bit (both beyond one edge);
            // otherwise it moves one outside end onto an edge and tests again, start before end.
            while (true)
            {
                int outcode1 = 0;
                int outcode2 = 0;

                if (this.startX < minX)
                {
                    outcode1 = 2;
                }
                else if (this.startX > maxX)
                {
                    outcode1 = 1;
                }

                if (this.startY < minY)
                {
                    outcode1 |= 8;
                }
                else if (this.startY > maxY)
                {
                    outcode1 |= 4;
                }

                if (this.endX < minX)
                {
                    outcode2 = 2;
                }
                else if (this.endX > maxX)
                {
                    outcode2 = 1;
                }

                if (this.endY < minY)
                {
                    outcode2 |= 8;
                }
                else if (this.endY > maxY)
                {
                    outcode2 |= 4;
                }

                if ((outcode1 | outcode2) == 0)
                {
                    dx = this.endX - this.startX;
                    dy = this.endY - this.startY;
                    break;
                }

                if ((outcode1 & outcode2) != 0)
                {
                    dx = dy = 0;
                    break;
                }

                int outcode;
                int newX;
                int newY;

                if (outcode1 != 0)
                {
                    outcode = outcode1;
                    newX = this.startX;
                    newY = this.startY;
                    this.startClamped = true;
                }
                else
                {
                    outcode = outcode2;
                    newX = this.endX;
                    newY = this.endY;
                    this.endClamped = true;
                }

                // The crossing is rounded to the nearest pixel by doubling the numerator and
                // denominator and adding dy: start (10,0), end (30,40) and minY 20 give tx = 10 +
                // (800 + 40) / 80 = 20, so the start moves to (20,20).
                if ((outcode & 8) != 0)
                {
                    int k1 = dx * (minY - origStartY);
                    int j2 = !(dy < dx || dy < -dx) ? 0 : -dx;
                    if (dx < 0)
                    {
                        int tx = origStartX + (k1 * 2 + j2) / (dy * 2);
                        if (tx < newX)
                        {
                            newX = tx;
                        }
                    }
                    else
                    {
                        int tx = origStartX + (k1 * 2 + j2 + dy) / (dy * 2);
                        if (tx > newX)
                        {
                            newX = tx;
                        }
                    }
                    newY = minY;
                }
                else if ((outcode & 4) != 0)
                {
                    int k1 = dx * (maxY - origStartY);
                    int j2 = !(dy < dx || dy < -dx) ? 0 : dx;
                    if (dx > 0)
                    {
                        int tx = origStartX + (k1 * 2 + j2) / (dy * 2);
                        if (tx < newX)
                        {
                            newX = tx;
                        }
                    }
                    else
                    {
                        int tx = origStartX + (k1 * 2 + j2 + dy) / (dy * 2);
                        if (tx > newX)
                        {
                            newX = tx;
                        }
                    }
                    newY = maxY;
                }
                else if ((outcode & 2) != 0)
                {
                    // The left and right edges mirror the top and bottom cases with x and y
                    // exchanged, solving for the y where the line meets minX or maxX.
                    int k1 = dy * (minX - origStartX);
                    int j2 = !(dy > dx && dy > -dx) ? 0 : -dy;
                    if (dx < 0)
                    {
                        int ty = origStartY + (k1 * 2 + j2) / (dx * 2);
                        if (ty < newY)
                        {
                            newY = ty;
                        }
                    }
                    else
                    {
                        int ty = origStartY + (k1 * 2 + j2 + dx) / (dx * 2);
                        if (ty > newY)
                        {
                            newY = ty;
                        }
                    }
                    newX = minX;
                }
                else if ((outcode & 1) != 0)
                {
                    int k1 = dy * (maxX - origStartX);
                    int j2 = !(dy > dx && dy > -dx) ? 0 : dy;
                    if (dx > 0)
                    {
                        int ty = origStartY + (k1 * 2 + j2) / (dx * 2);
                        if (ty < newY)
                        {
                            newY = ty;
                        }
                    }
                    else
                    {
                        int ty = origStartY + (k1 * 2 + j2 + dx) / (dx * 2);
                        if (ty > newY)
                        {
                            newY = ty;
                        }
                    }
                    newX = maxX;
                }

                // The moved point is written back to whichever end was outside, and the loop then
                // retests both codes.
                if (outcode1 != 0)
                {
                    this.startX = newX;
                    this.startY = newY;
                }
                else
                {
                    this.endX = newX;
                    this.endY = newY;
                }
            }
        }

        // An empty segment marks both ends clamped. A clipped segment shorter than about 3.2
        // pixels (squared length below 10, e.g. dx 3 and dy 0 give 9) is also treated as
        // collapsed.
        if (dx == 0 && dy == 0)
        {
            this.endClamped = true;
            this.startClamped = true;
            collapsed = true;
        }
        else if (this.startClamped || this.endClamped)
        {
            int lenSq = dx * dx + dy * dy;
            if (lenSq < 10)
            {
                collapsed = true;
            }
        }

        // Undoes setStart's swap, including the clamp flags, so callers see the ends in their own
        // order; a collapsed result is left in sorted order.
        if (this.flipped && !collapsed)
        {
            int tmpX = this.startX;
            this.startX = this.endX;
            this.endX = tmpX;
            int tmpY = this.startY;
            this.startY = this.endY;
            this.endY = tmpY;
            boolean tmpClamped = this.startClamped;
            this.startClamped = this.endClamped;
            this.endClamped = tmpClamped;
        }

        return collapsed;
    }

    /**
     * Moves a point from prev toward cur by (speed * scale + 1) >> 9 pixels (speed 4 at scale 256
     * gives 2) and stores it as the start or the end. Returns true when that point lies outside
     * the unpadded bounds.
     */
    final boolean stepTowards(int speed, int unused, boolean interpolate)
    {
        int dx = this.curX - this.prevX;
        int dy = this.curY - this.prevY;
        int resultX;
        int resultY;

        // The starting choice only survives when the step lies between 0 and the distance but the
        // squared distance is under 10: with interpolate the point stays at prev, otherwise at
        // cur.
        if (interpolate)
        {
            resultX = this.prevX;
            resultY = this.prevY;
        }
        else
        {
            resultX = this.curX;
            resultY = this.curY;
        }

        int j = speed * this.scale;
        int k1 = dx * dx + dy * dy;
        k1 = MathUtil.sqrt(k1);
        j++;
        j >>= 9;

        // A step covering the whole distance lands on cur; a zero or negative step stays at prev.
        if (j >= k1)
        {
            if (interpolate)
            {
                resultX = this.curX;
                resultY = this.curY;
            }
        }
        else if (j <= 0)
        {
            if (!interpolate)
            {
                resultX = this.prevX;
                resultY = this.prevY;
            }
        }
        else if (dx * dx + dy * dy >= 10)
        {
            // Scales each axis by step / distance: prev (0,0), cur (30,40), distance 50 and step
            // 10 give (6,8). Zero components skip the division.
            if (dx != 0)
            {
                dx = j * dx / k1;
            }
            if (dy != 0)
            {
                dy = j * dy / k1;
            }
            resultX = this.prevX + dx;
            resultY = this.prevY + dy;
        }

        // When the ends were swapped their roles flip, so the point is written to the other end.
        if (this.flipped)
        {
            interpolate = !interpolate;
        }

        int minX;
        int maxX;
        int minY = this.top;
        int maxY = this.bottom;

        // The same dynamicRange box as in clipToBounds, without the size padding.
        if (owner.dynamicRange)
        {
            int centerX = (this.left + this.right) >> 1;
            minY -= this.height / 3;
            int k = this.baseRange;
            if (this.startY < this.height)
            {
                int k2 = (this.height - this.startY) * this.rangeSlope >> 10;
                k += k2;
            }
            minX = centerX - k;
            maxX = centerX + k;
        }
        else
        {
            minX = this.left;
            maxX = this.right;
        }

        boolean outOfBounds = true;
        if (resultX >= minX && resultX <= maxX && resultY >= minY && resultY <= maxY)
        {
            outOfBounds = false;
        }

        if (interpolate)
        {
            this.startX = resultX;
            this.startY = resultY;
        }
        else
        {
            this.endX = resultX;
            this.endY = resultY;
        }

        return outOfBounds;
    }

    /**
     * Builds one outcode for the prev/cur pair using the bits of clipToBounds. A side's bit is set
     * when either point is past it, so left and right (or top and bottom) can both be set; the
     * dynamic x range still follows startY.
     */
    final int computeOutcode()
    {
        int result = 0;
        int minX;
        int maxX;
        int minY = this.top;
        int maxY = this.bottom;

        if (owner.dynamicRange)
        {
            int centerX = (this.left + this.right) >> 1;
            minY -= this.height / 3;
            int i = this.baseRange;
            if (this.startY < this.height)
            {
                int j1 = (this.height - this.startY) * this.rangeSlope >> 10;
                i += j1;
            }
            minX = centerX - i;
            maxX = centerX + i;
        }
        else
        {
            minX = this.left;
            maxX = this.right;
        }

        if (this.prevX < minX || this.curX < minX)
        {
            result = 2;
        }
        if (this.prevX > maxX || this.curX > maxX)
        {
            result |= 1;
        }
        if (this.prevY < minY || this.curY < minY)
        {
            result |= 8;
        }
        if (this.prevY > maxY || this.curY > maxY)
        {
            result |= 4;
        }

        return result;
    }
}
