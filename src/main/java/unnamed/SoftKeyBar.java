/*
 * Models a two-label soft key bar, drawn along the bottom of the screen in the default layout.
 * reset takes the fixed default, cancel, ok and back items from owner.menuItems and sizes the bar.
 * setItems and setAction then choose the left and right items from mode and state, and wrapLabels
 * caches their text fitted to the label width. paintBar draws the cached text, while consumesKey,
 * getAltItem and getItemForKey map key codes to items using the same mode, state and reversed
 * fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Soft key bar 
 */
public class SoftKeyBar 
{
    /**
     * Computed once, when the class loads, from ScreenMetrics.referenceWidth. A baseWidth of 240 gives
     * smallPad 4 and largePad 12.
     */
    private static int smallPad = 2 * ScreenMetrics.referenceWidth / 100;
    private static int largePad = 5 * ScreenMetrics.referenceWidth / 100;

    protected MainCanvas owner;
    /**
     * Selects the rule set used by setAction, filterItem, consumesKey and getItemForKey: mode 1
     * has its own rules, modes 0, 2, 3 and 4 share another, and mode 4 adds a centred label.
     */
    protected short mode;
    /**
     * kind -1 makes the bar cover the whole screen with no labels; kind 1 right-aligns both
     * labels, with the right one at the top of the screen; any other value uses the bottom layout.
     */
    protected int kind;
    protected int width;
    /**
     * Last size passed to resize; width and screenHeight together let resize skip repeated calls.
     */
    protected int screenHeight;
    /**
     * height is the y where the bar begins and top is its thickness. For example, smallPad 4 and a
     * title font 16 high give top 24, so a screen 320 high gets height 296.
     */
    protected int top, height;

    protected Item defaultKey;
    protected Item cancelKey;
    protected Item okKey;

    protected Item nextItem;
    protected Item prevItem;

    protected Item leftItem, rightItem;

    /**
     * state 0 hides the bar, 1 shows the normal pair, 2 the back and ok pair, and 3 a single
     * action item. paintBar returns at once on 0, and consumesKey takes every key in 3.
     */
    protected short state;
    protected short extra;
    /**
     * Set by getAltItem, then read and cleared by getItemForKey for key 4194304 in modes 0, 2, 3
     * and 4, so for one key the two must be called in that order.
     */
    private boolean iconOnly = false;
    /**
     * When set, the default key takes the left slot in state 1, and the centred label in mode 4
     * uses backKey's text.
     */
    protected boolean reversed;
    private Item backKey;
    /**
     * Cached label text built by wrapLabels and drawn by paintBar; resize clears both whenever the
     * size changes.
     */
    private char[] leftText, rightText;

    protected SoftKeyBar() 
    {
        // owner comes from the static MainCanvas.instance, which must be set before a bar is built
        // because reset reads through owner.
        this.owner = MainCanvas.instance;
        this.mode = 0;
        this.kind = 0;
        this.state = 0;
        this.extra = 0x0;
        this.prevItem = nextItem = leftItem = rightItem = null;
    }

    public final void reset(int w, int h) 
    {
        this.mode = 0;
        this.kind = 0;
        // owner.menuItems must hold at least seven entries.
        this.defaultKey = owner.menuItems[1];
        this.cancelKey = owner.menuItems[6];
        this.okKey = owner.menuItems[5];
        this.backKey = owner.menuItems[4];

        // Zeroing width makes the size check in resize fail, so the layout is recomputed even when
        // the canvas size has not changed.
        this.width = 0;
        resize(owner.width, owner.height);
    }

    protected void resize(int totalWidth, int totalHeight) 
    {
        // Returns early when the size is unchanged, which keeps the cached label text.
        if (totalWidth == this.width && totalHeight == this.screenHeight) 
        {
            return;
        }
        this.leftText = null;
        this.rightText = null;

        // screenHeight is 0 only before the first resize, so labels are not wrapped during the
        // first sizing; setAction wraps them later.
        boolean initial = (screenHeight == 0);

        this.width = totalWidth;
        this.screenHeight = totalHeight;

        switch (kind) 
        {
            // Full-screen kind: there is no bar band, and owner.needsBackground is cleared.
            case -1:
                top = 0;
                this.height = this.screenHeight;
                owner.needsBackground = false;
                break;

            default:
                // The band holds one line of the title font, with smallPad above and below it.
                this.top = smallPad + owner.titleFont.height + smallPad;
                this.height = this.screenHeight - top;
                if (!initial) 
                {
                    wrapLabels();
                }
                owner.needsBackground = true;
        }
    }

    /**
     * Returns the item only if it may appear on the bar in the current mode, else null. Mode 1
     * needs an enabled, labelled item with position -1; modes 2 and 3 need an enabled, labelled
     * item with a code of 0 or more; any other mode returns null.
     */
    protected final Item filterItem(Item item) {
        Item result = null;

        if (item != null) 
        {
            switch (mode) 
            {
                case 1:
                    if (item.enabled && (item.label != null)
                            && (item.position == -1))
                    {
                        result = item;
                    }
                    break;

                case 2:
                case 3:
                    if (((item.enabled) && (item.label != null) && item.code >= 0))
                    {
                        result = item;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Null or disabled items are stored as null, so setAction sees only enabled neighbours.
     */
    protected final void setItems(Item first, Item second) 
    {
        if ((second != null) && (second.enabled))
        {
            this.nextItem = second;
        }
        else 
        {
            this.nextItem = null;
        }
        if ((first != null) && (first.enabled))
        {
            this.prevItem = first;
        }
        else 
        {
            this.prevItem = null;
        }
    }

    protected void setAction(int _state, Item item) 
    {
        // Both slots are cleared first, so any case that assigns nothing leaves the bar without
        // labels.
        rightItem = leftItem = null;
        state = (short) _state;

        switch (mode) 
        {
            case 0:
            case 2:
            case 3:
            case 4:
                switch (_state) 
                {
                    case 1:
                        if (reversed) 
                        {
                            leftItem = defaultKey;
                        } 
                        else 
                        {
                            leftItem = prevItem;
                        }
                        rightItem = nextItem;
                        break;

                    case 2:
                        leftItem = backKey;
                        rightItem = okKey;
                        break;

                    case 3:
                        // In state 3 a modal mainHandler leaves both slots empty; otherwise a
                        // missing item falls back to okKey.
                        if (!MainCanvas.mainHandler.isModal()) 
                        {
                            if (item == null)
                            {
                                item = okKey;
                            }
                            rightItem = item;
                        }
                        break;
                }
                break;

            case 1:
                // With both neighbours, nextItem goes right when its position is -1 and left
                // otherwise. With only nextItem it is the reverse: left for -1, right otherwise.
                if (_state == 1) 
                {
                    if (reversed) 
                    {
                        leftItem = defaultKey;
                        rightItem = nextItem;
                    } 
                    else if (prevItem != null) 
                    {
                        if (nextItem == null) 
                        {
                            leftItem = prevItem;
                        } 
                        else 
                        {
                            if (nextItem.position == -1) 
                            {
                                rightItem = nextItem;
                                leftItem = prevItem;
                            } 
                            else 
                            {
                                rightItem = prevItem;
                                leftItem = nextItem;
                            }
                        }
                    } 
                    else if (nextItem != null) 
                    {
                        if (nextItem.position == -1) 
                        {
                            leftItem = nextItem;
                        } 
                        else 
                        {
                            rightItem = nextItem;
                        }
                    }
                } 
                else if (_state == 2) 
                {
                    // Only the back key is shown, in the right slot.
                    leftItem = null;
                    rightItem = backKey;
                } 
                else if (_state == 3) 
                {
                    // Same as state 3 in the other modes, but the item goes to the left slot.
                    if (!MainCanvas.mainHandler.isModal()) 
                    {
                        if (item == null) 
                        {
                            item = okKey;
                        }
                        leftItem = item;
                    }
                }
                break;
        }
        if (kind != -1) 
        {
            wrapLabels();
        }
    }

    protected final void wrapLabels() 
    {
        if (kind == -1) 
        {
            return;
        }
        // Each label gets half of what remains after four largePad margins; a width of 240 with
        // largePad 12 gives (240 - 48) >> 1 = 96.
        int labelWidth = (this.width - (largePad << 2)) >> 1;
        // Local copies let the shown text differ from the slots. In mode 1 a right item with
        // position -1 gets no text, and in state 1 while the pointer is down the owner's
        // selectedItem replaces the right label.
        Item leftCopy = this.leftItem;
        Item rightCopy = this.rightItem;

        Buffer font = owner.titleFont;

        if (mode == 1) {
            if (rightCopy != null && rightCopy.position == -1) {
                rightCopy = null;
            }
        } else if (state == 1 && owner.pointerDown && owner.selectedItem != null) {
            rightCopy = owner.selectedItem;
        }

        if (leftCopy == null) {
            leftText = null;
        } else {
            // The item's image characters are used as they are, unless they are missing or measure
            // wider than labelWidth; in both of those cases the label is wrapped instead.
            leftText = leftCopy.image;
            if (leftText == null && leftCopy.label != null) {
                leftText = Layout.wrapText(leftCopy.label, font, labelWidth);
            } else if (font.measure(leftText) > labelWidth) {
                leftText = Layout.wrapText(leftCopy.label, font, labelWidth);
            }
        }

        if (rightCopy == null) {
            rightText = null;
        } else {
            rightText = rightCopy.image;
            if (rightText == null && rightCopy.label != null) {
                rightText = Layout.wrapText(rightCopy.label, font, labelWidth);
            } else if (font.measure(rightText) > labelWidth) {
                rightText = Layout.wrapText(rightCopy.label, font, labelWidth);
            }
        }

        owner.needsBackground = true;
    }

    protected void paint(Graphics g) 
    {
        paintBar(g, false);
    }

    protected void paintBar(Graphics g, boolean require) 
    {
        boolean drawLeft = false;
        boolean drawMiddle = false;
        // In mode 4 the left label moves to the centre: drawLeft suppresses it at the left edge,
        // and drawMiddle draws centred text, also when the caller passes require.
        if (mode == 4) 
        {
            drawLeft = (state == 2) || (leftItem != null && !reversed);
            drawMiddle = require || drawLeft;
        }
        
        // State 0 draws nothing, not even the band.
        if (state == 0) return;

        int rightX = width - largePad;
        int leftX;
        int leftY, rightY;
        int anchor;

        switch (kind) 
        {
            // kind 1 puts both labels at the right edge: the left one in the band and the right
            // one smallPad below the top of the screen.
            case 1:
                leftX = rightX;
                leftY = height + smallPad;
                rightY = smallPad;
                anchor = Graphics.RIGHT | Graphics.TOP;
                break;

            default:
                // Default layout: the left label sits largePad in from the left edge, and both
                // labels sit smallPad below the top of the band.
                leftX = largePad;
                rightY = leftY = height + smallPad;
                anchor = Graphics.LEFT | Graphics.TOP;
                break;
        }

        // When colorFrame equals 0xFF000000, the band shows owner.backgroundImage drawn at the
        // origin, or a colorLight fill if there is no image. Any other value fills the band with
        // colorFrame; the fill is one pixel wider and taller than the band.
        if (AppSettings.colorFrame == 0xFF000000) 
        {
            if (owner.backgroundImage != null) 
            {
                g.drawImage(owner.backgroundImage, 0, 0, 0);
            } 
            else 
            {
                g.setColor(AppSettings.colorLight);
                g.fillRect(0, height, width + 1, top + 1);
            }
        } 
        else 
        {
            g.setColor(AppSettings.colorFrame);
            g.fillRect(0, height, width + 1, top + 1);
        }

        g.setColor(AppSettings.colorCaption);

        if (leftText != null) 
        {
            if (!drawLeft) 
            {
                owner.titleFont.drawText(leftText, g, leftX, leftY, anchor);
            }
        }

        if (drawMiddle) 
        {
            // Shift binds looser than +, so this is (width + 6) >> 1; a width of 240 gives 123.
            int middleX = width + 6 >> 1;
            char[] text = backKey.image;
            // backKey's text is shown unless the bar is not reversed and a left label exists.
            if (!reversed && leftText != null) 
            {
                text = leftText;
            }
            owner.titleFont.drawText(text, g, middleX, leftY, Graphics.HCENTER | Graphics.TOP);
        }
        if (rightText != null) 
        {
            owner.titleFont.drawText(rightText, g, rightX, rightY, Graphics.RIGHT | Graphics.TOP);
        }
    }

    protected void paintLabel(Graphics g, int position, String label) 
    {
        // Labels are skipped in the kind 1 layout and in mode 4, where paintBar uses the centre of
        // the band.
        if (label == null || kind == 1) return;
        if (mode == 4) return;

        // The text colour is colorCaption blended with colorFrame by Layout.blendColor at weight
        // 160.
        int dimmedColor = Layout.blendColor(160, AppSettings.colorCaption, AppSettings.colorFrame);

        switch (position) 
        {
            case 1:
                // Position 1 centres footer text, bottom-anchored near the band's lower edge; with
                // height 296, top 24 and smallPad 4, itemY is 296 + 24 - 4 + 1 = 317.
                TextFont footerFont = ServerParams.quaternaryBuffer;
                int itemX = width >> 1;
                int itemY = height + top - smallPad + 1;
                g.setColor(dimmedColor);
                footerFont.drawText(label, g, itemX, itemY, Graphics.HCENTER | Graphics.BOTTOM);
                return;

            case 2:
                // Position 2 centres the label in a box 5 wider than its text at the top of the
                // band, and draws the text 2 pixels in from the box's left edge.
                TextFont headerFont = (TextFont) owner.titleFont;
                int boxWidth = headerFont.measure(label) + 5;
                itemX = (width - boxWidth) >> 1;
                itemY = height + smallPad;
                g.setColor(AppSettings.colorCaption);
                g.drawRect(itemX, itemY + 1, boxWidth, headerFont.height - 2);
                g.setColor(dimmedColor);
                itemX += 2;
                headerFont.drawText(label, g, itemX, itemY, Graphics.LEFT | Graphics.TOP);
                return;

            default:
                return;
        }
    }

    protected final boolean consumesKey(int keyCode) 
    {
        // Key 2097152 is always consumed, and every key is consumed while state is 3.
        boolean result = (keyCode == 2097152) || (state == 3);
        // True only for a non-reversed left item whose label differs from backKey's label;
        // leftItem.label must then be non-null.
        boolean hasLeft = !reversed && leftItem != null && !leftItem.label.equals(backKey.label);

        switch (mode) 
        {
            case 0:
            case 2:
            case 3:
            case 4:
                // Modes 0, 2, 3 and 4 also take 1048576, 3145728 and 4194304; they take 327680
                // only in mode 4 with such a left item.
                result |= (keyCode == 1048576 || keyCode == 3145728 || keyCode == 4194304);
                result |= (keyCode == 327680 && mode == 4 && hasLeft);
                break;

            case 1:
                result |= (keyCode == 1048576 || keyCode == 3145728);
                // Mode 1 takes 327680 in state 2, or when the right item has a position other than
                // -1.
                if (state == 2) 
                {
                    result |= (keyCode == 327680);
                } 
                else if (rightItem != null && rightItem.position != -1) 
                {
                    result |= (keyCode == 327680);
                }
                break;
        }
        return result;
    }

    protected final Item getAltItem(int keyCode) 
    {
        // iconOnly is cleared on every call. It is set again, and the owner's selectedItem
        // returned, only for key 4194304 in state 1 while the pointer is down on a selected item.
        Item item = null;
        iconOnly = false;

        if (state == 1) 
        {
            if (owner.selectedItem != null && owner.pointerDown) 
            {
                if (keyCode == 4194304) 
                {
                    item = owner.selectedItem;
                    iconOnly = true;
                }
            }
        }
        return item;
    }

    protected final Item getItemForKey(int keyCode) 
    {
        Item item = null;
        // middle is true in state 2, or when a left item exists and the bar is not reversed; these
        // are the cases in which paintBar centres the left label in mode 4.
        boolean middle = !(state != 2 && (reversed || leftItem == null));

        switch (mode) 
        {
            case 1:
                switch (keyCode) 
                {
                    case 327680:
                    case 4194304:
                        item = rightItem;
                        // This matches wrapLabels, which drops a right item with position -1 from
                        // the labels in mode 1.
                        if (item != null && item.position == -1 && state == 1) 
                        {
                            item = null;
                        }
                        break;

                    case 1048576:
                        // In state 2, key 1048576 yields okKey instead of the default key.
                        if (state == 2) 
                        {
                            item = okKey;
                        } 
                        else 
                        {
                            item = defaultKey;
                        }
                        break;

                    case 2097152:
                        // Prefers okKey in state 2, then whichever slot holds an item with
                        // position -1, checking the right slot first.
                        if (state == 2) 
                        {
                            item = okKey;
                        } 
                        else if (rightItem != null && rightItem.position == -1) 
                        {
                            item = rightItem;
                        } 
                        else if (leftItem != null && leftItem.position == -1) 
                        {
                            item = leftItem;
                        }
                        break;

                    case 3145728:
                        item = leftItem;
                        if (item == defaultKey && state == 2) 
                        {
                            item = okKey;
                        }
                        break;
                }
                break;

            case 0:
            case 2:
            case 3:
            case 4:
                switch (keyCode) 
                {
                    case 327680:
                        item = leftItem;
                        break;

                    case 1048576:
                        if (state == 2) 
                        {
                            item = okKey;
                        } 
                        else 
                        {
                            item = defaultKey;
                        }
                        break;

                    case 2097152:
                        if (state == 2) 
                        {
                            item = okKey;
                        } 
                        else if (rightItem != null) 
                        {
                            // A right item with a position of 0 or more and a non-negative code is
                            // not returned; cancelKey is returned instead, as it is when there is
                            // no right item.
                            if (rightItem.position >= 0 && rightItem.code >= 0) 
                            {
                                item = cancelKey;
                            } 
                            else 
                            {
                                item = rightItem;
                            }
                        } 
                        else 
                        {
                            item = cancelKey;
                        }
                        break;

                    case 3145728:
                        item = leftItem;
                        // In state 2, a defaultKey in the left slot yields okKey. In mode 4,
                        // whenever middle is set, 3145728 yields nothing, since that label is
                        // drawn centred.
                        if (item == defaultKey && state == 2) 
                        {
                            item = okKey;
                        }
                        if (middle && mode == 4) 
                        {
                            item = null;
                        }
                        break;

                    case 4194304:
                        // After getAltItem has flagged this key, the owner's selectedItem is
                        // returned instead of rightItem; the flag is cleared either way.
                        if (iconOnly) 
                        {
                            item = owner.selectedItem;
                        } 
                        else 
                        {
                            item = rightItem;
                        }
                        iconOnly = false;
                        break;
                }
                break;
        }
        return item;
    }

    protected Item pickItem(int x, int y)
    {
        // This class never reports a pointer hit: pickItem and findItemAt return null, and isHit
        // returns false.
        return null;
    }

    protected Item findItemAt(int x, int y)
    {
        return null;
    }
    
    protected boolean isHit(int x, int y) 
    {
        return false;
    }

    // Where the bar starts and its thickness, which the canvas clips to and keeps free of the screen
    protected int viewTop()
    {
        return height;
    }

    protected int viewHeight()
    {
        return top;
    }

}
