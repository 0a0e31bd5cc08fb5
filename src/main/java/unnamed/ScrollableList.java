/*
 * Shows a scrolling content panel between fixed margins, plus up to three focusable item slots,
 * and drives it from keys, taps and drags. Focus is either on the panel itself (focusIndex -1),
 * where up and down scroll the content, or on an item slot, where up and down move to the previous
 * or next non-null item. Moving up past the first item returns focus to the panel and scrolls it.
 * A subclass paints in three calls: beginClip clips and translates the Graphics, drawText and
 * drawItem place content in scrolled coordinates through the stored Graphics, and paintContent
 * undoes the translation and draws arrows, borders and items. Scroll limits use the content height
 * recorded by the last paintContent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollableList extends BaseScreen implements Scrollable {

    /**
     * These three sizes are computed once, when the class is initialised; with referenceWidth 280
     * they are 1680/100 = 16, 1120/100 = 11 and 2240/100 = 22 pixels. Later changes to
     * referenceWidth do not update them.
     */
    static int margin = 6 * ScreenMetrics.referenceWidth / 100;
    public static final int handleSize = 4 * ScreenMetrics.referenceWidth / 100;
    private static int touchSlop = 8 * ScreenMetrics.referenceWidth / 100;
    public int accentColor;
    private boolean mirrored;
    public boolean showBorder;
    // -1 while the list itself has focus, otherwise the index of the focused item
    private int focusIndex;
    /**
     * topY and bottomY are the first and last visible content rows in screen coordinates, so the
     * visible height used in the scroll math is bottomY - topY + 1.
     */
    private int topY;
    private int bottomY;
    /**
     * Pixels moved per key step: one text line height minus one.
     */
    private int stepSize;
    /**
     * Total content height reported by the last paintContent. It stays 0 until the first paint, so
     * downward scrolling is impossible before then.
     */
    private int contentHeight;
    private int scrollOffset;
    /**
     * Translation applied in beginClip; kept so paintContent can undo it and so drawText can find
     * the visible band in content coordinates.
     */
    private int translateX;
    private int translateY;
    /**
     * Fixed three slots; a null slot is skipped by focus movement, hit testing and painting.
     */
    private ListItem[] items;
    private Graphics gfx;
    private int lastTouchY;

    public ScrollableList(int id, String title) {
        super(id, title);
        this.items = new ListItem[3];
        this.accentColor = noColor;
        this.mirrored = this.host.rightToLeft;
        this.showBorder = true;
        this.updateBounds();
    }

    /**
     * Half of Style.maxBufferSize is reserved above topY and below bottomY for the arrows and
     * border lines drawn in paintContent. Focus and scroll are reset because the old offset may
     * not fit the new size.
     */
    public final void updateBounds() {
        this.focusIndex = -1;
        this.topY = viewTop + margin + (Style.maxBufferSize >> 1);
        this.bottomY = viewHeight - margin - (Style.maxBufferSize >> 1) - 1;
        this.stepSize = Style.quinaryBuffer.lineHeight - 1;
        this.contentHeight = 0;
        this.scrollOffset = 0;
    }

    public final void resetScroll() {
        this.scrollOffset = 0;
    }

    protected final void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        this.updateBounds();
    }

    // 65536 scrolls up, 196608 scrolls down; returns 0 while more scrolling in that direction remains
    public final int scrollByKey(int key) {
        // -1 is returned when the key is neither scroll code, when an item has focus, or when the
        // step reached the end.
        int r = -1;
        if (this.focusIndex < 0) {
            if (key == 65536) {
                if (this.scrollOffset > 0) {
                    // Example: offset 10 and step 15 give -5, which is clamped to 0 and returns
                    // -1. Offset 40 gives 25 and returns 0.
                    this.scrollOffset -= this.stepSize;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    } else {
                        r = 0;
                    }
                    this.host.repaint();
                }
            } else {
                int remaining;
                // remaining is the content still hidden below the view. With contentHeight 300,
                // offset 100 and a visible height of 100, 100 pixels remain, so a step of 15 is
                // taken and 0 is returned. With 10 remaining, exactly 10 are scrolled and -1 is
                // returned.
                if (key == 196608 && (remaining = this.contentHeight - (this.scrollOffset + this.bottomY - this.topY + 1)) > 0) {
                    if (remaining > this.stepSize) {
                        remaining = this.stepSize;
                        r = 0;
                    }
                    this.scrollOffset += remaining;
                    this.host.repaint();
                }
            }
        }
        return r;
    }

    public final int consumeKey(int key) {
        return scrollByKey(key);
    }

    /**
     * action 1 starts the move; any other value stops key repetition.
     */
    protected final void moveUp(int action) {
        if (action == 1) {
            int old = this.focusIndex;
            // Walks back to the nearest earlier non-null slot. Only the area below bottomY is
            // repainted, because only the item highlight changes.
            while (--this.focusIndex >= 0) {
                if (this.items[this.focusIndex] != null) {
                    this.host.repaint(0, this.bottomY + 1, this.viewWidth, this.viewHeight - this.bottomY);
                    break;
                }
            }
            if (this.focusIndex < 0) {
                this.focusIndex = -1;
                if (this.scrollOffset > 0) {
                    this.scrollOffset -= this.stepSize;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    } else {
                        // Repetition of the scroll-up code is started only while scrolling can
                        // continue; once the offset is clamped to 0 it is not started.
                        this.keyRepeat.start(65536, 500, 100);
                    }
                    this.host.repaint();
                    return;
                }
                if (this.focusIndex != old) {
                    this.host.repaint();
                }
            }
        } else {
            this.keyRepeat.stop();
        }
    }

    protected final void moveDown(int action) {
        if (action == 1) {
            int i;
            // With the panel focused, the content is scrolled first. Focus passes to the first
            // non-null item only when nothing remains below, because i stays negative after a
            // scroll and the search loop is then skipped.
            if ((i = this.focusIndex) < 0) {
                int remaining;
                if ((remaining = this.contentHeight - (this.scrollOffset + this.bottomY - this.topY + 1)) > 0) {
                    if (remaining > this.stepSize) {
                        remaining = this.stepSize;
                    }
                    this.scrollOffset += remaining;
                    this.host.repaint();
                    this.keyRepeat.start(196608, 500, 100);
                } else {
                    i = 0;
                }
            } else {
                ++i;
            }
            // When no later non-null slot exists, focus stays where it was.
            if (i >= 0 && i < 3) {
                for (int j = i; j < 3; ++j) {
                    if (this.items[j] != null) {
                        this.focusIndex = j;
                        this.host.repaint();
                        return;
                    }
                }
            }
        } else {
            this.keyRepeat.stop();
        }
    }

    protected void drawBackground(int i) {
    }

    protected final void pointerPressed(int x, int y) {
        ListItem item;
        this.lastTouchY = y;
        // Touches outside the panel band, widened by touchSlop, are hit-tested against the items.
        // Focus moves to the hit item only when touchMode is positive.
        if (y < this.topY - touchSlop || y > this.bottomY + touchSlop) {
            int match = -1;
            int i = 0;
            while (i < 3) {
                if ((item = this.items[i]) != null && item.contains(x, y)) {
                    match = i;
                    break;
                }
                ++i;
            }
            if (this.touchMode > 0 && match != this.focusIndex && match >= 0) {
                this.focusIndex = match;
                this.host.repaint(0, this.bottomY + 1, this.viewWidth, this.viewHeight - this.bottomY);
            }
            return;
        }
        // Scroll taps act only on one half of the view: the right half when mirrored and the left
        // half otherwise. A tap within touchSlop of the top or bottom edge there acts like an up
        // or down key.
        boolean isLeft = this.mirrored ? (x < this.viewWidth >> 1) : (x > this.viewWidth >> 1);
        if (!isLeft) {
            if (y <= this.topY + touchSlop) {
                this.moveUp(1);
                return;
            }
            if (y >= this.bottomY - touchSlop) {
                this.moveDown(1);
                return;
            }
        }
        // Any other tap inside the panel stops a running key repeat.
        this.keyRepeat.cancel();
    }

    protected final void pointerReleased(int pressX, int pressY) {
        this.keyRepeat.cancel();
    }

    protected void onHide() {
        this.keyRepeat.cancel();
    }

    /**
     * Drags use the same focus rules as moveUp and moveDown, but scroll by the pixel distance
     * moved since the last touch instead of stepSize, and start no key repeat. A finger moving
     * down scrolls the content back toward the top. A drag leaving the view cancels repetition.
     * true is always returned.
     */
    protected final boolean dragPointer(int x, int y) {
        if (x < 0 || x > this.viewWidth || y < this.viewTop) {
            this.keyRepeat.cancel();
            return true;
        }
        if (y > this.lastTouchY) {
            int delta = y - this.lastTouchY;
            int old = this.focusIndex;
            while (--this.focusIndex >= 0) {
                if (this.items[this.focusIndex] != null) {
                    this.host.repaint(0, this.bottomY + 1, this.viewWidth, this.viewHeight - this.bottomY);
                    break;
                }
            }
            if (this.focusIndex < 0) {
                this.focusIndex = -1;
                if (this.scrollOffset > 0) {
                    this.scrollOffset -= delta;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                    this.host.repaint();
                } else if (this.focusIndex != old) {
                    this.host.repaint();
                }
            }
        } else if (y < this.lastTouchY) {
            int delta = this.lastTouchY - y;
            int i;
            if ((i = this.focusIndex) < 0) {
                int remaining;
                if ((remaining = this.contentHeight - (this.scrollOffset + this.bottomY - this.topY + 1)) > 0) {
                    if (remaining > delta) {
                        remaining = delta;
                    }
                    this.scrollOffset += remaining;
                    this.host.repaint();
                } else {
                    i = 0;
                }
            } else {
                ++i;
            }
            if (i >= 0 && i < 3) {
                for (int j = i; j < 3; ++j) {
                    if (this.items[j] != null) {
                        this.focusIndex = j;
                        this.host.repaint();
                        break;
                    }
                }
            }
        }
        // The reference point is updated on every drag, so each call scrolls only by the movement
        // since the previous one.
        this.lastTouchY = y;
        return true;
    }

    /**
     * The background and the frame or accent fill are drawn before clipping, so they may cover the
     * whole panel including the arrow strips. Returns false when the clip is empty, so the caller
     * can skip drawing content.
     */
    public final boolean beginClip(Graphics g) {
        super.paintBackground(g);
        int topExtent = this.topY - (Style.maxBufferSize >> 1);
        int bottomExtent = this.bottomY + (Style.maxBufferSize >> 1);
        int width = this.viewWidth - (margin << 1);
        if (Style.isLowEndPlatform) {
            super.drawFrame(g, 1, margin, this.topY - 2, width, bottomExtent - topExtent - 1);
        } else if (this.accentColor != noColor) {
            g.setColor(this.accentColor);
            g.fillRect(margin + 1, topExtent + 3, width - 1, bottomExtent - topExtent - 5);
        }
        g.clipRect(margin, this.topY, width, this.bottomY - this.topY + 1);
        boolean valid = g.getClipHeight() > 0;
        this.translateX = margin;
        // Content y 0 lands scrollOffset pixels above topY. For example, offset 40 and topY 30
        // give a translation of -10.
        this.translateY = this.topY - this.scrollOffset;
        g.translate(this.translateX, this.translateY);
        // drawText and drawItem draw through this Graphics, so they must be called after beginClip
        // and before paintContent.
        this.gfx = g;
        return valid;
    }

    public final void paintContent(Graphics g, int contentHeight) {
        // Undoes the beginClip translation first, so decorations and items are drawn in screen
        // coordinates.
        g.translate(-this.translateX, -this.translateY);
        this.paintDecorations(g);
        // Decided before contentHeight is stored, using the value passed in, so the down arrow
        // matches this paint.
        int moreBelow = (contentHeight > this.scrollOffset + this.bottomY - this.topY + 1) ? 1 : 0;
        this.contentHeight = contentHeight;
        g.setColor(foregroundColor);
        int topExtent = this.topY - (Style.maxBufferSize >> 1);
        int bottomExtent = this.bottomY + (Style.maxBufferSize >> 1);
        // The arrows sit one maxBufferSize in from the left margin, or from the right edge of the
        // content width when mirrored.
        int arrowX = this.mirrored ? (this.contentWidth() + margin - Style.maxBufferSize) : (margin + Style.maxBufferSize);
        if (this.scrollOffset > 0) {
            g.setColor(foregroundColor);
            Arrows.draw(g, arrowX, topExtent, Style.maxBufferSize, 1);
        }
        if (moreBelow != 0) {
            g.setColor(foregroundColor);
            Arrows.draw(g, arrowX, bottomExtent, Style.maxBufferSize, 2);
        }
        if (this.showBorder) {
            g.setColor((this.focusIndex < 0) ? focusBorderColor : borderColor);
            g.drawLine(margin, topExtent, margin, bottomExtent);
            g.drawLine(this.viewWidth - margin - 1, topExtent, this.viewWidth - margin - 1, bottomExtent);
            int borderX1 = margin;
            int borderX2 = this.viewWidth - margin - 1;
            // While an arrow is shown, the border line on that side is shortened by twice
            // maxBufferSize to leave room for the arrow. The accent line runs two pixels inside
            // it.
            if (this.scrollOffset > 0) {
                int lineX1;
                int lineX2;
                if (this.mirrored) {
                    lineX1 = margin;
                    lineX2 = this.viewWidth - margin - (Style.maxBufferSize << 1);
                } else {
                    lineX1 = margin + (Style.maxBufferSize << 1);
                    lineX2 = borderX2;
                }
                g.drawLine(lineX1, topExtent, lineX2, topExtent);
                if (this.accentColor != noColor) {
                    g.setColor(this.accentColor);
                    g.drawLine(lineX1 + 1, topExtent + 2, lineX2 - 1, topExtent + 2);
                }
            } else {
                g.drawLine(borderX1, topExtent, borderX2, topExtent);
                if (this.accentColor != noColor) {
                    g.setColor(this.accentColor);
                    g.drawLine(borderX1 + 1, topExtent + 2, borderX2 - 1, topExtent + 2);
                }
            }
            g.setColor((this.focusIndex < 0) ? focusBorderColor : borderColor);
            borderX1 = margin;
            borderX2 = this.viewWidth - margin - 1;
            if (moreBelow != 0) {
                int lineX1;
                int lineX2;
                if (this.mirrored) {
                    lineX1 = margin;
                    lineX2 = this.viewWidth - margin - (Style.maxBufferSize << 1);
                } else {
                    lineX1 = margin + (Style.maxBufferSize << 1);
                    lineX2 = borderX2;
                }
                g.drawLine(lineX1, bottomExtent, lineX2, bottomExtent);
                if (this.accentColor != noColor) {
                    g.setColor(this.accentColor);
                    g.drawLine(lineX1 + 1, bottomExtent - 2, lineX2 - 1, bottomExtent - 2);
                }
            } else {
                g.drawLine(borderX1, bottomExtent, borderX2, bottomExtent);
                if (this.accentColor != noColor) {
                    g.setColor(this.accentColor);
                    g.drawLine(borderX1 + 1, bottomExtent - 2, borderX2 - 1, bottomExtent - 2);
                }
            }
        }
        for (int slot = 0; slot < this.items.length; ++slot) {
            ListItem item;
            if ((item = this.items[slot]) != null) {
                item.paint(g, this.focusIndex == slot);
            }
        }
    }

    public final int contentWidth() {
        return this.viewWidth - (margin << 1);
    }

    public final int viewportHeight() {
        return this.bottomY - this.topY;
    }

    public final void drawText(char[] chars, Buffer font, int x, int absY) {
        // screenTop works out to scrollOffset, the content y shown at topY. Text is drawn only
        // when its top lies between one line above that and a quarter line above the bottom of the
        // band.
        int screenTop = this.topY - this.translateY;
        int screenBottom = this.bottomY + screenTop - (font.lineHeight >> 2);
        if (chars != null && absY >= screenTop - font.lineHeight && absY <= screenBottom) {
            int alignHint;
            if (this.mirrored) {
                alignHint = Graphics.TOP | Graphics.LEFT;
            } else {
                alignHint = Graphics.TOP | Graphics.RIGHT;
                // x is measured from the right edge of the content width and the text is
                // right-anchored there.
                x = this.viewWidth - (margin << 1) - x;
            }
            font.drawChars(chars, this.gfx, 0, chars.length, x, absY, alignHint);
        }
    }

    public final int drawItem(LineIterator iterator, Buffer font, int x, int y, int lineSpacing) {
        return this.drawItemWithAlign(iterator, font, x, y, lineSpacing, false);
    }

    /**
     * Returns the y below the last line; an empty iterator returns y unchanged. A lineSpacing of
     * zero or less means the font line height.
     */
    public final int drawItemWithAlign(LineIterator iterator, Buffer font, int x, int y, int lineSpacing, boolean centered) {
        int advance;
        if (!iterator.first()) {
            return y;
        }
        if (lineSpacing <= 0) {
            lineSpacing = font.lineHeight;
        }
        int alignHint;
        if (centered) {
            alignHint = Graphics.HCENTER | Graphics.TOP;
            // Half the content width in translated coordinates: with viewWidth 240 and margin 16,
            // x is 104.
            x = (this.viewWidth >> 1) - margin;
        } else if (this.mirrored) {
            alignHint = Graphics.TOP | Graphics.LEFT;
        } else {
            alignHint = Graphics.TOP | Graphics.RIGHT;
            x = this.viewWidth - (margin << 1) - x;
        }
        int absTop = this.topY - this.translateY;
        int absBottom = absTop + this.bottomY - (font.lineHeight >> 2);
        do {
            // lines outside the visible band are only skipped, not drawn
            if (y < absTop - lineSpacing || y > absBottom) {
                advance = iterator.skip();
            } else {
                advance = iterator.draw(this.gfx, font, x, y, alignHint);
            }
            // A line that reports no advance moves y by only half the spacing.
            y += ((advance == 0) ? (lineSpacing >> 1) : lineSpacing);
        } while (iterator.next());
        return y;
    }
}
