/*
 * Shows a popup menu of Item entries whose box grows open over several frames, then takes key and
 * touch input to move and pick a selection. The expected order of calls is initialize, then
 * attach, then handleEvent, then insertItem, then reset, then animate on each frame until it
 * returns -1. attach fixes the vertical bounds and visibleRows. insertItem fills items and sizes
 * one edge of the box. reset wraps the text, fixes the horizontal bounds and starts the growth.
 * After that, paint, the key handlers and the touch handlers all read the shared selectedIndex and
 * firstVisible. A separate ScrollList, built by fillItems, can also be shown; while it is visible
 * it takes the touch events.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PopupMenu
        extends AbstractMapView implements Scrollable {

    /**
     * Colour of the scroll arrows and the submenu arrows. It also shares its value with the border
     * drawn while the box is growing.
     */
    private int borderColor;

    /**
     * Row height: the body font height plus baseSize above and below the text. attach recomputes
     * it in case the font changed.
     */
    private int itemHeight;

    /**
     * Pixel height of the full box, with a border of maxBufferSize above and below the rows plus
     * 2. insertItem sets it to 0 when the menu is empty.
     */
    private int popupHeight;

    /**
     * Geometry of the scroll arrow at the top edge. paint draws it from this object and findAt
     * uses it as a touch zone.
     */
    private ListItem upArrow;

    /**
     * Geometry of the scroll arrow at the bottom edge. As with upArrow, it serves both as the
     * drawing position and as a touch zone.
     */
    private ListItem downArrow;

    /**
     * Each animation frame widens a box that opens sideways by this much: 40 percent of
     * referenceWidth, computed once when the class loads.
     */
    private static int scrollStep = (40 * ScreenMetrics.referenceWidth) / 100;

    /**
     * Receives the commands sent by reset and by the key handlers, and the dismiss call.
     * handleEvent must set it before reset or any key input.
     */
    private CommandSink listener;

    /**
     * Used only for its height, which sizes the list box in fillItems.
     */
    private BaseScreen host;

    private ScrollList listBox = null;

    private SubMenu subMenu;

    private Item[] items;

    /**
     * The last array passed to fillItems, kept even when that call built no list box.
     */
    private Item[] itemSource = null;

    private MainCanvas screen;

    /**
     * The size the box has grown to so far: a height when it opens vertically, or a width when it
     * opens sideways.
     */
    private int scrollPos;

    private int scrollIncrement;

    /**
     * The list box row that was under the last touch-down. findNear compares it with the row under
     * the release.
     */
    private int touchIndex;

    /**
     * How many rows fit between the vertical bounds. Scrolling keeps at most this many rows on
     * screen.
     */
    private int visibleRows;

    /**
     * When set, the box hangs down from scrollX. Otherwise it rises from scrollY.
     */
    private boolean opensDown;

    /**
     * Opens the box sideways from the right screen edge and narrows maxWidth. When unset, the box
     * grows downward from the left edge.
     */
    private boolean upward;

    private int maxWidth;

    /**
     * Box width; -1 means reset must measure again. insertItem and attach set it to -1 whenever
     * the entries or the bounds change.
     */
    private int contentWidth;

    /**
     * Index of the entry drawn in the top row. It stays between 0 and zoomLevel - visibleRows
     * whenever there are more entries than rows.
     */
    private int firstVisible;

    private int selectedIndex;

    /**
     * Bit i set means a separator line is drawn at the top of row i.
     */
    private int checkMask;

    private int mode;

    private int topMargin;

    public PopupMenu() {
        // The capacity of 32 holds the 30 source items that insertItem takes at most, menu type 2's
        // leading entry and the main item.
        items = new Item[32];
        touchIndex = -1;
        screen = MainCanvas.instance;
        opensDown = false;
        upward = false;
        subMenu = null;
        opened = false;
        pressed = false;
        enabled = false;
        scrollPos = 0;
        selectedIndex = 0;
        firstVisible = 0;
        zoomLevel = 0;
        mode = 0;
        topMargin = AbstractMapView.smallGap;
        checkMask = 0;
    }

    public final void initialize(boolean down, boolean upw) {
        opensDown = down;
        upward = upw;
        enabled = false;
        scrollPos = 0;
        // Example: a font height of 16 and a baseSize of 4 give rows 24 pixels high.
        itemHeight = screen.bodyFont.height + (AbstractMapView.baseSize << 1);
        borderColor = 2833217;
        // The scroll arrows are created only here, so initialize has to run before insertItem and
        // before paint uses their geometry.
        upArrow = new ListItem(0);
        downArrow = new ListItem(1);
    }

    protected final void attach(BaseScreen cv, SoftKeyBar spot) {
        itemHeight = screen.bodyFont.height + (AbstractMapView.baseSize << 1);
        host = cv;
        subMenu = null;
        pressed = false;
        selectedIndex = 0;
        firstVisible = 0;
        zoomLevel = 0;
        // The width starts as the full screen width and is cut to 80 percent on a landscape
        // screen, on a screen wider than panelWidth, or for a sideways popup. Example: 240 becomes
        // 192.
        maxWidth = screen.width;
        if (screen.height < maxWidth || maxWidth > AbstractMapView.panelWidth || upward)
            maxWidth = (maxWidth * 80) / 100;
        contentWidth = -1;
        // Kind 2 runs from just below spot.viewHeight() to the screen bottom. Other kinds run from
        // getTitleHeight() + topMargin down to screen.height - spot.viewHeight() - 1.
        if (spot.kind == 2) {
            scrollX = spot.viewHeight() + 1;
            scrollY = screen.height;
        } else {
            scrollX = screen.getTitleHeight() + topMargin;
            scrollY = screen.height - spot.viewHeight() - 1;
        }
        // Rows that fit after removing both borders. Example: a 300-pixel span with maxBufferSize
        // 8 and rows of 24 gives (300 - 16 - 2) / 24 = 11 rows.
        visibleRows = (scrollY - scrollX - (ServerParams.maxBufferSize << 1) - 2) / itemHeight;
    }

    final void handleEvent(CommandSink handler) {
        // The sink is stored and then told which menu it serves, so reset can send its command.
        listener = handler;
        listener.attach(this);
    }

    protected final boolean insertItem(int itemCount, Item[] sourceItems, Item mainItem, int menuType) {
        // Only the first 30 source entries are looked at, which keeps the total within the 32
        // slots of items.
        int count = itemCount;
        if (count > 30)
            count = 30;
        // zoomLevel counts the entries filled here and is the index of the next free slot.
        // Clearing contentWidth forces reset to measure again.
        contentWidth = -1;
        zoomLevel = 0;
        checkMask = 0;
        if (menuType == 2 && (count > 0 || mainItem != null))
            items[zoomLevel++] = screen.menuItems[12];
        int sourceIndex = 0;
        while (sourceIndex < count) {
            Item current;
            if ((current = sourceItems[sourceIndex]) != null && current.visible) {
                // An entry with no text is marked invisible on the source object itself, so later
                // menus built from the same entry skip it too.
                if (current.text == null || current.text.length() <= 0)
                    current.visible = false;
                if (current.visible) {
                    // flag bit 1 puts a separator above the item, bit 2 one below it
                    int bitmask = 1 << zoomLevel;
                    if ((checkMask & bitmask) == 0 && (current.flags & 1) != 0)
                        checkMask |= bitmask;
                    items[zoomLevel++] = current;
                    // The below-separator bit goes to the row that follows, so it draws on the top
                    // edge of that next row.
                    bitmask = 1 << zoomLevel;
                    if ((checkMask & bitmask) == 0 && (current.flags & 2) != 0)
                        checkMask |= bitmask;
                }
            }
            sourceIndex++;
        }
        if (mainItem != null && mainItem.visible && mainItem.text != null && mainItem.text.length() > 0) {
            // The main item can ask only for a separator above itself. Nothing follows it, so its
            // flag bit 2 is not used.
            int bitmask = 1 << zoomLevel;
            if ((checkMask & bitmask) == 0 && (mainItem.flags & 1) != 0)
                checkMask |= bitmask;
            items[zoomLevel++] = mainItem;
        }
        if (zoomLevel <= 0) {
            popupHeight = 0;
            return false;
        }
        // A menu of type 0 whose only entry has code 9 is not shown at all: the slot is cleared
        // and false is returned, as for an empty menu.
        if (menuType == 0 && zoomLevel == 1 && items[0].code == 9) {
            zoomLevel = 0;
            items[0] = null;
            return false;
        }
        // Example: 5 entries with 11 rows available, maxBufferSize 8 and row height 24 give 5 * 24
        // + 16 + 2 = 138. One edge stays fixed and the other moves by this height.
        popupHeight = (((zoomLevel > visibleRows) ? visibleRows : zoomLevel) * itemHeight) + (ServerParams.maxBufferSize << 1) + 2;
        if (opensDown) {
            scrollY = scrollX + popupHeight;
        } else {
            scrollX = scrollY - popupHeight;
        }
        firstVisible = 0;
        selectedIndex = firstVisible;
        pressed = true;
        // The arrows sit 1.5 maxBufferSize in from the right edge when ServerParams.enabled is
        // set, or from the left edge otherwise. reset works this out again once the real width is
        // known.
        int baseX = ServerParams.enabled ? (offsetY - ServerParams.maxBufferSize) - (ServerParams.maxBufferSize >> 1) : offsetX + ServerParams.maxBufferSize + (ServerParams.maxBufferSize >> 1);
        if (upArrow != null) {
            // The up arrow sits half a maxBufferSize below the top edge. The down arrow sits three
            // quarters of a maxBufferSize above the bottom edge.
            int arrowY = scrollX + (ServerParams.maxBufferSize >> 1);
            upArrow.width = ServerParams.maxBufferSize + 1;
            upArrow.height = (ServerParams.maxBufferSize >> 1) + 1;
            upArrow.setPosition(arrowY, 10);
            upArrow.setPosition(baseX, -1);
        }
        if (downArrow != null) {
            int arrowY = scrollY - ServerParams.maxBufferSize + (ServerParams.maxBufferSize >> 2);
            downArrow.width = ServerParams.maxBufferSize + 1;
            downArrow.height = (ServerParams.maxBufferSize >> 1) + 1;
            downArrow.setPosition(arrowY, 10);
            downArrow.setPosition(baseX, -1);
        }
        return true;
    }

    protected final void reset() {
        // opened is set at the end of this method, so further calls return at once while it
        // stays set (until the canvas hides the menu).
        if (opened)
            return;
        int index = 0;
        while (index < zoomLevel) {
            // Any entry whose text has not been wrapped yet forces the whole width to be measured
            // again.
            if (items[index].lines == null) {
                contentWidth = -1;
                break;
            }
            index++;
        }
        if (contentWidth < 0) {
            PopupMenu menu = this;
            // Since + binds tighter than <<, this subtracts twice (gap + padding). Example:
            // maxWidth 192 with gap 2 and padding 4 gives 192 - 12 = 180.
            int limit = maxWidth - (AbstractMapView.gap + AbstractMapView.padding << 1);
            if (!menu.upward)
                limit -= 2;
            menu.contentWidth = 0;
            for (index = 0; index < menu.zoomLevel; index++) {
                Item menuItem;
                // Text is wrapped only once per entry; the wrapped lines are kept on the Item and
                // reused by later menus.
                if ((menuItem = menu.items[index]).lines == null && menuItem.text != null)
                    menuItem.lines = Arrows.wrapText(menuItem.text, menu.screen.bodyFont, limit);
                int span = menu.screen.bodyFont.measure(menuItem.lines);
                if (span > menu.contentWidth)
                    menu.contentWidth = span;
            }
            // A sideways popup fits its text, but is never narrower than half the limit. Example:
            // widest text 60 with limit 180 becomes 90, then 90 + 12 = 102. Every other case takes
            // the full maxWidth.
            if (menu.upward && menu.contentWidth < limit) {
                if (menu.contentWidth < limit >> 1)
                    menu.contentWidth = limit >> 1;
                menu.contentWidth += AbstractMapView.gap + AbstractMapView.padding << 1;
            } else {
                menu.contentWidth = menu.maxWidth;
            }
            // offsetX and offsetY hold the left and right x bounds. A sideways popup sits flush
            // with the right screen edge; otherwise the box starts at x = 0.
            if (menu.upward) {
                menu.offsetY = menu.screen.width;
                menu.offsetX = menu.offsetY - menu.contentWidth;
            } else {
                menu.offsetX = 0;
                menu.offsetY = menu.offsetX + menu.maxWidth;
            }
            int baseX = ServerParams.enabled ? (menu.offsetX + menu.contentWidth - ServerParams.maxBufferSize) - (ServerParams.maxBufferSize >> 1) : menu.offsetX + ServerParams.maxBufferSize + (ServerParams.maxBufferSize >> 1);
            if (menu.upArrow != null) {
                menu.upArrow.width = ServerParams.maxBufferSize + 1;
                menu.upArrow.setPosition(baseX, -1);
            }
            if (menu.downArrow != null) {
                menu.downArrow.width = ServerParams.maxBufferSize + 1;
                menu.downArrow.setPosition(baseX, -1);
            }
        }
        // enabled stays true while the box is still growing. During that time itemAt and
        // itemAtIndex ignore keys, and paint draws only the part grown so far.
        opened = true;
        firstVisible = 0;
        selectedIndex = 0;
        subMenu = null;
        enabled = true;
        if (upward) {
            // The starting size and the step per frame. A sideways popup starts at a quarter of
            // its width and grows by scrollStep; a vertical one starts at two rows plus a border
            // and grows by two rows.
            scrollPos = contentWidth >> 2;
            scrollIncrement = scrollStep;
        } else {
            scrollPos = (itemHeight << 1) + ServerParams.maxBufferSize + 1;
            scrollIncrement = itemHeight << 1;
        }
        // This is why handleEvent must have run before the menu opens.
        listener.sendCommand(0x50001, 25, 25);
    }

    protected final Item selectedItem() {
        // Bounds are checked against the array capacity of 32, not against the entry count.
        if (selectedIndex >= 0 && selectedIndex < 32)
            return items[selectedIndex];
        return null;
    }

    final void release() {
    }

    protected final void navigateBack() {
        // Closes the submenu and repaints the whole box so the submenu's drawing is covered.
        subMenu = null;
        screen.invalidateRect(offsetX, scrollX, contentWidth, popupHeight);
    }

    protected final Item itemAtIndex(int digit) {
        // Returns null while the open animation runs. Outside a submenu, only codes 0x50000 and
        // 0x300000 return the selected entry; any other code dismisses the menu through the
        // listener and returns null.
        if (enabled)
            return null;
        Item result = null;
        if (subMenu != null) {
            result = subMenu.getItem(digit);
        } else {
            if (selectedIndex >= 0 && selectedIndex < 32) {
                // On an entry of kind -2 (one drawn with a submenu arrow), one sideways key is
                // treated as 0x50000 so it returns that entry. Which key it is depends on
                // musicEnabled: 0x40000 when it is set, 0x20000 when it is not.
                if ((result = items[selectedIndex]).kind == -2) {
                    if (screen.musicEnabled) {
                        if (digit == 0x40000)
                            digit = 0x50000;
                    } else if (digit == 0x20000)
                        digit = 0x50000;
                }
            } else {
                // An out-of-range selection turns the code into 0, which falls to the dismiss
                // branch.
                digit = 0;
            }
            switch (digit) {
                case 327680:
                case 3145728:
                    break;
                default:
                    result = null;
                    listener.dismiss();
            }
        }
        return result;
    }

    protected final Item itemAt(int digit) {
        if (enabled)
            return null;
        if (subMenu != null) {
            // With a submenu open, the sideways key that points back (0x20000 when musicEnabled is
            // set, 0x40000 when it is not) closes the submenu. Every other key is passed on to the
            // submenu.
            boolean collapse = false;
            if (digit == 0x20000) {
                if (screen.musicEnabled)
                    collapse = true;
            } else if (digit == 0x40000 &&
                    !screen.musicEnabled) {
                collapse = true;
            }
            if (collapse) {
                subMenu = null;
                screen.invalidateRect(offsetX, scrollX, contentWidth, popupHeight);
            } else {
                subMenu.handleKey(digit);
            }
        } else {
            int prevVisible = firstVisible;
            int previous = selectedIndex;
            // Setting animating makes paint show the highlight again after a touch release cleared
            // it.
            animating = true;
            switch (digit) {
                case 65536:
                    selectedIndex--;
                    // Moving up from the first entry wraps to the last one and scrolls so that it
                    // shows in the bottom row. Example: 15 entries with 11 rows gives firstVisible
                    // 4.
                    if (selectedIndex < 0) {
                        selectedIndex = zoomLevel - 1;
                        if (zoomLevel <= visibleRows) {
                            firstVisible = 0;
                        } else {
                            firstVisible = zoomLevel - visibleRows;
                        }
                    } else if (selectedIndex < firstVisible) {
                        firstVisible = selectedIndex;
                    }
                    listener.sendCommand(0x10000, 500, 200);
                    break;
                case 196608:
                    selectedIndex++;
                    // Moving down past the last entry wraps back to the top, with the list
                    // scrolled to the start.
                    if (selectedIndex >= zoomLevel) {
                        selectedIndex = 0;
                        firstVisible = 0;
                    } else if (selectedIndex - firstVisible >= visibleRows) {
                        firstVisible++;
                    }
                    listener.sendCommand(0x30000, 500, 200);
                    break;
            }
            updateClip(previous, prevVisible);
        }
        return null;
    }

    /**
     * Repaints only what changed. If the list scrolled, the whole box is repainted; if only the
     * selection moved, just the band from the old row to the new one. It returns false when
     * neither changed.
     */
    private boolean updateClip(int prevSelected, int prevFirst) {
        boolean scrolled = true;
        if (prevFirst != firstVisible) {
            screen.invalidateRect(offsetX, scrollX, contentWidth, popupHeight);
        } else if (prevSelected != selectedIndex) {
            int topIdx;
            int botIdx;
            if (prevSelected > selectedIndex) {
                topIdx = selectedIndex;
                botIdx = prevSelected;
            } else {
                topIdx = prevSelected;
                botIdx = selectedIndex;
            }
            // The band reaches 3 pixels above and 4 below, and is kept strictly inside the box.
            // Example: scrollX 40, maxBufferSize 8, rows of 24, rows 2 to 3 with firstVisible 0
            // give a band from 93 to 148.
            int clipTop = scrollX + ServerParams.maxBufferSize + (topIdx - firstVisible) * itemHeight - 3;
            int clipBot = scrollX + ServerParams.maxBufferSize + (botIdx - firstVisible + 1) * itemHeight + 4;
            if (clipTop <= scrollX)
                clipTop = scrollX + 1;
            if (clipBot >= scrollY)
                clipBot = scrollY - 1;
            screen.invalidateRect(offsetX, clipTop, contentWidth, clipBot - clipTop);
        } else {
            scrolled = false;
        }
        return scrolled;
    }

    public final int consumeKey(int code) {
        return moveSelection(code);
    }

    /**
     * Unlike itemAt, this moves without wrapping and sends no command. It returns 0 if a repaint
     * was requested and -1 otherwise, such as at either end or for another code.
     */
    public final int moveSelection(int code) {
        int prevFirst = firstVisible;
        int prevSelected = selectedIndex;
        switch (code) {
            case 65536:
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < firstVisible)
                        firstVisible = selectedIndex;
                }
                break;
            case 196608:
                if (selectedIndex < zoomLevel - 1) {
                    selectedIndex++;
                    if (selectedIndex - firstVisible >= visibleRows)
                        firstVisible++;
                }
                break;
        }
        if (updateClip(prevSelected, prevFirst)) {
            return 0;
        }
        return -1;
    }

    public final int animate() {
        // The growth continues until it reaches the full width or height. At that point enabled
        // drops, so the frame just drawn is the finished box with its highlight and arrows.
        scrollPos += scrollIncrement;
        if (upward) {
            enabled = scrollPos < contentWidth;
        } else {
            enabled = scrollPos < popupHeight;
        }
        paint(screen.graphics);
        // paint has widened the screen's clip rectangle to cover the box, so the flush sends at
        // least the popup area.
        int w = screen.clipRight - screen.clipX;
        int h = screen.clipBottom - screen.clipY;
        screen.flushFrame(screen.clipX, screen.clipY, w, h);
        return enabled ? 1 : -1;
    }

    public final void onEvent(int code) {
    }

    public final void paint(Graphics g) {
        int left;
        int top;
        int popupW;
        int popupH;
        if (enabled) {
            if (upward) {
                // While a sideways popup grows, its right edge stays fixed at offsetY and it
                // widens to the left. A vertical one keeps its full width and grows in height.
                left = offsetY - scrollPos;
                popupW = scrollPos;
                popupH = popupHeight;
            } else {
                left = offsetX;
                popupW = contentWidth;
                popupH = scrollPos;
            }
        } else {
            left = offsetX;
            popupW = contentWidth;
            popupH = popupHeight;
        }
        // The edge set by insertItem stays fixed and the box grows away from it.
        top = opensDown ? scrollX : scrollY - popupH;
        int bottom = top + popupH;
        int right = left + popupW;
        // The screen's clip rectangle is only widened, never shrunk, so it grows to hold the union
        // of everything drawn; animate flushes that region.
        if (right > screen.clipRight)
            screen.clipRight = right;
        if (left < screen.clipX)
            screen.clipX = left;
        if (bottom > screen.clipBottom)
            screen.clipBottom = bottom;
        if (top < screen.clipY)
            screen.clipY = top;
        g.setClip(left, top, popupW + 1, popupH + 1);
        g.setColor(0xFFFFFF);
        g.fillRect(left + 1, top + 1, popupW - 1, popupH - 1);
        int textLeft = left + AbstractMapView.gap + 1;
        int textRight = left + popupW - AbstractMapView.gap - 2 - 1;
        int textX;
        int anchor;
        // When musicEnabled is set, text is anchored to the left and submenu arrows sit on the
        // right. Otherwise text is anchored to the right and the arrows sit on the left.
        if (screen.musicEnabled) {
            textX = textLeft + AbstractMapView.padding;
            anchor = Graphics.TOP | Graphics.LEFT;
        } else {
            textX = textRight - AbstractMapView.padding;
            anchor = Graphics.TOP | Graphics.RIGHT;
        }
        g.setColor(Colors.text);
        // The highlight is drawn only after the animation ends and while animating is true. findAt,
        // findInside and the keys (itemAt) set that flag, and findNear clears it.
        int highlighted = enabled ? -1 : selectedIndex;
        if (!animating) {
            highlighted = -1;
        }
        // Rows start one pixel below the top border. They are laid out from scrollX even while the
        // box grows, so rows above the grown area are skipped and the loop stops at the first row
        // that no longer fits.
        int rowY = scrollX + ServerParams.maxBufferSize + 1;
        int i = firstVisible;
        while ( i < zoomLevel) {

        int rowBit = 1 << i;
        if (rowY >= top) {
            Item it = items[i];
            if ((checkMask & rowBit) != 0) {
                int chkY = rowY;
                // A separator next to the highlighted row is moved out by lineWidth so the
                // highlight fill does not cover it.
                if (i == highlighted) chkY = chkY - AbstractMapView.lineWidth;
                if (i - 1 == highlighted) chkY = chkY + AbstractMapView.lineWidth;
                g.setColor(9410199);
                g.drawLine(textLeft + AbstractMapView.padding, chkY, textRight - AbstractMapView.padding, chkY);
            }
            int nextY = rowY + itemHeight;
            if (nextY > bottom) break;

            if (i == highlighted) {
                g.setColor(Colors.highlight);
                g.fillRect(textLeft + 1, rowY + 1, textRight - textLeft - 1, itemHeight - 1);
                Arrows.drawFrame(g, textLeft, rowY, textRight, nextY, 1, 1);
                g.setColor(Colors.highlightText);
                screen.bodyFont.drawText(it.lines, g, textX, rowY + AbstractMapView.baseSize, anchor);
            } else {
                g.setColor(Colors.text);
                screen.bodyFont.drawText(it.lines, g, textX, rowY + AbstractMapView.baseSize, anchor);
            }

            // Entries of kind -2 get an arrow centred on the row, which marks the side used by the
            // key that opens them in itemAtIndex.
            if (it.kind == -2) {
                int arrowY = (rowY + nextY) >> 1;
                int aX, aDir;
                if (screen.musicEnabled) {
                    aX = textRight - ServerParams.maxBufferSize - 1;
                    aDir = 4;
                } else {
                    aX = textLeft + ServerParams.maxBufferSize;
                    aDir = 3;
                }
                g.setColor(borderColor);
                Arrows.drawArrow(g, aX, arrowY, ServerParams.maxBufferSize, aDir);
            }
        }

        rowY = rowY + itemHeight;
        i++;
    }

        // While growing, only a plain rectangle is drawn as the border. The full frame, the scroll
        // arrows and any submenu appear once the animation ends.
        if (enabled) {
            g.setColor(2833217);
            g.drawRect(left, top, popupW, popupH);
        } else {
            Arrows.drawFrame(g, offsetX, scrollX, offsetY, scrollY, 0, upward ? -1 : 1);
            // Up arrow when rows are hidden above; down arrow when more entries remain below the
            // last visible row.
            if (firstVisible > 0) {
                g.setColor(borderColor);
                int aX = upArrow.bottom;
                Arrows.drawArrow(g,
                        upArrow.left + upArrow.width / 2,
                        aX, ServerParams.maxBufferSize, 1);
            }
            if (zoomLevel - firstVisible > visibleRows) {
                g.setColor(borderColor);
                int aX = downArrow.top;
                Arrows.drawArrow(g,
                        downArrow.left + downArrow.width / 2,
                        aX, ServerParams.maxBufferSize, 2);
            }
            if (subMenu != null)
                subMenu.paint(g);
        }
    }

    /**
     * Handles a touch going down. It selects the touched row, or scrolls one row when an arrow
     * zone is touched. The dragging flag it sets makes findNear return nothing for the release
     * that follows.
     */
    protected final Item findAt(int x, int y) {
        animating = true;
        dragging = false;

        // While the list box is shown, it takes the touch; a touch that misses every row counts as
        // a drag.
        if (listBox != null && visible) {
            int hitIdx = listBox.itemAt(x, y, true);
            if (hitIdx == -1)
                dragging = true;
            touchIndex = hitIdx;
            screen.requestRepaint();
        } else {
            if (subMenu != null) {
                if (hitsPopup(x, y))
                    return subMenu.handleTouch(x, y, 3);
                dragging = true;
            } else if (!enabled && x >= offsetX && x <= offsetY
                    && y >= scrollX && y <= scrollY) {
                // Only the band between the two arrows selects rows. Touches closer to the arrows
                // fall to the arrow zones below.
                if (y > upArrow.bottom + (ServerParams.maxBufferSize >> 1)
                        && y < downArrow.top - (ServerParams.maxBufferSize >> 1)) {
                    int limitY = scrollY - ServerParams.maxBufferSize;
                    int rowY = scrollX + ServerParams.maxBufferSize + 1;

                    int i = firstVisible;
                    while ( i < zoomLevel) {

                    int nextY = rowY + itemHeight;
                    if (y >= rowY && y <= nextY && y <= limitY) {
                        int rowIdx = i;
                        int from, to;
                        if (rowIdx > selectedIndex) {
                            from = selectedIndex;
                            to = rowIdx;
                        } else {
                            from = rowIdx;
                            to = selectedIndex;
                        }
                        int updTop = scrollX + ServerParams.maxBufferSize +
                                (from - firstVisible) * itemHeight;
                        int updBot = scrollX + ServerParams.maxBufferSize +
                                (to - firstVisible + 1) * itemHeight;
                        // The repaint covers every row from the old selection to the new one, plus
                        // 2 pixels.
                        selectedIndex = rowIdx;
                        screen.invalidateRect(offsetX, updTop,
                                offsetY - offsetX + 1, updBot - updTop + 2);
                        return null;
                    }

                    rowY = nextY;
                    i++;
                }
                } else {
                    dragging = true;
                    if (x > upArrow.left - AbstractMapView.margin
                            && x < upArrow.right + AbstractMapView.margin) {
                        if (y < upArrow.bottom + AbstractMapView.margin &&
                                canScroll(true)) {
                            selectedIndex = firstVisible;
                            itemAt(65536);
                            itemAtIndex(65536);
                        } else if (y > downArrow.top - AbstractMapView.margin &&
                                canScroll(false)) {
                            selectedIndex = firstVisible + visibleRows - 1;
                            itemAt(0x30000);
                            itemAtIndex(0x30000);
                        }
                    }
                }
            } else {
                dragging = true;
            }
        }
        return null;
    }

    /**
     * Tests the submenu's bounds with strict inequalities, so a touch exactly on its edge counts
     * as outside.
     */
    private boolean hitsPopup(int x, int y) {
        if (subMenu != null) {
            if (x > subMenu.left && x < subMenu.right
                    && y > subMenu.top && y < subMenu.bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a touch release. It clears animating, which hides the highlight. It returns an entry
     * only if there was no drag and the release lands inside the row that was pressed.
     */
    protected final Item findNear(int x, int y) {
        animating = false;
        Item result = null;
        if (listBox != null && visible) {
            int hitIdx = listBox.itemAt(x, y, false);
            // For the list box, the release must land on the same row that findAt recorded, and no
            // drag may have happened in between.
            if (hitIdx == -1 || hitIdx != touchIndex) {
                dragging = true;
            } else if (!dragging) {
                result = listBox.sources[touchIndex];
            }
            screen.requestRepaint();
        } else {
            if (!dragging) {
                if (hitsPopup(x, y)) {
                    return subMenu.handleTouch(x, y, 4);
                }
                if (!enabled && selectedIndex >= 0 && selectedIndex < 32) {
                    int hitTop = scrollX + ServerParams.maxBufferSize +
                            (selectedIndex - firstVisible) * itemHeight;
                    int hitBot = scrollX + ServerParams.maxBufferSize +
                            (selectedIndex - firstVisible + 1) * itemHeight;
                    // Strict bounds: a release exactly on a row border or on the side edges
                    // returns nothing.
                    if (y > hitTop && y < hitBot && x > offsetX && x < offsetY) {
                        result = items[selectedIndex];
                    }
                }
            }
            screen.invalidateRect(offsetX, scrollX, offsetY - offsetX + 1,
                    scrollY - scrollX + 1);
        }
        return result;
    }

    /**
     * Handles a touch moving. When the point lies over a row other than the selected one, the list
     * is shifted one row, and the gesture is marked as a drag so the release selects nothing.
     */
    protected final Item findInside(int x, int y) {
        animating = true;
        if (listBox == null) {
            int limitY = scrollY - ServerParams.maxBufferSize;
            int rowY = scrollX + ServerParams.maxBufferSize + 1;
            int prevFirst = firstVisible;
            int prevSelected = selectedIndex;

            int i = firstVisible;
            while ( i < zoomLevel) {

            int nextY = rowY + itemHeight;
            if (y >= rowY && y <= nextY && y <= limitY) {
                // Moving over a row below the selection lowers firstVisible, but only when rows
                // are hidden above. Moving over a row above the selection raises it, but only when
                // rows are hidden below.
                if (i > selectedIndex && canScroll(true)) {
                    firstVisible--;
                    updateClip(prevSelected, prevFirst);
                    dragging = true;
                } else if (i < selectedIndex && canScroll(false)) {
                    firstVisible++;
                    updateClip(prevSelected, prevFirst);
                    dragging = true;
                }
                break;
            }
            rowY = nextY;
            i++;
        }
        } else if (!hitsPopup(x, y)) {
            dragging = true;
        }

        if (Arrows.isOutside(x, y)) {
            dragging = true;
        }

        return null;
    }

    /**
     * With true, this asks whether rows are hidden above the top row. With false, it asks whether
     * entries remain below the last visible row.
     */
    private boolean canScroll(boolean forward) {
        if (forward) {
            return firstVisible > 0;
        }
        return zoomLevel - firstVisible > visibleRows;
    }

    final boolean containsPoint(int x, int y) {
        // Inclusive on all four sides, unlike hitsPopup and findNear.
        if (x >= offsetX && x <= offsetY 
                && y >= scrollX && y <= scrollY) {
            return true;
        }
        return false;
    }

    protected final boolean fillItems(int count, Item[] src) {
        itemSource = src;
        frameCount = count;
        if (frameCount > 0 && itemSource != null) {
            // The list box is four sixths of the host height. Example: 320 gives 213.
            listBox = new ScrollList(frameCount, itemSource,
                    4 * host.height / 6);
            return true;
        }
        // A zero count or a null array drops any earlier list box. itemSource still keeps the
        // array that was passed.
        listBox = null;
        return false;
    }

    protected final void scroll(int dx, int dy) {
        if (listBox != null)
            listBox.scroll(dx, dy);
    }

    /**
     * Reports 0 whenever no list box exists, even if hasItems is true.
     */
    protected final int getCount() {
        if (listBox != null)
            return listBox.itemCount;
        return 0;
    }

    /**
     * visible being true means the list box is shown. It then takes touches, and paintOverlay
     * draws it because hidden is cleared.
     */
    protected final void disableScrolling() {
        if (listBox != null) {
            if (visible) return;
            listBox.hidden = false;
            listBox.disabled = false;
            visible = true;
        }
    }

    /**
     * Hides the list box and turns it off, clearing its focus, so touches go back to the popup
     * rows.
     */
    protected final void layout() {
        if (listBox != null) {
            listBox.hidden = true;
            listBox.disabled = true;
            listBox.focusIndex = -1;
            visible = false;
        }
    }

    protected final boolean hasItems() {
        // True for any array given to fillItems, even when its count built no list box.
        if (itemSource != null)
            return true;
        return false;
    }

    public final void paintOverlay(Graphics g) {
        // Drawn only while shown, so the list box overlays the popup between disableScrolling and
        // layout.
        if (listBox != null && listBox.hidden == false)
            listBox.paint(g, false);
    }

    final boolean isHit(int x, int y) {
        // Expects listBox to be set, as fillItems does for a positive count. The bounds are
        // inclusive.
        if (x >= listBox.left && x <= listBox.right
                && y >= listBox.top && y <= listBox.bottom) {
            return true;
        }
        return false;
    }
}
