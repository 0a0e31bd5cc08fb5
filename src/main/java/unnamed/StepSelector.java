/*
 * Draws and handles a vertical 13-step scale, indices 0 to 12, whose filled block follows
 * model.getZoom(). The column has 15-pixel end caps with white icons, a white body split into rows
 * of rowHeight, and a double frame plus a right-pointing triangle at the selected row. Three
 * labelled cells sit beside rows 1, 5 and 11. paint draws translated by (5, baseY+offsetY), while
 * pointerPressed and isInCell apply the 5-pixel shift and offsetY. width, height, rowHeight and
 * the cell size are not set here, and rowHeight must be nonzero for pointer input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StepSelector {

    public MapModel model;
    public char[] centerLabels;
    public char[] rightLabels;
    public char[] leftLabels;
    public int width;
    public int height;
    public int rowHeight;
    public int cellWidth;
    public int cellHeight;
    public boolean visible;
    public int baseY;
    public int offsetY;
    public int selected;
    public int lastSelected;
    private boolean useCrossIcons = false;

    public StepSelector(MapModel adapter, boolean useXIcons) {
        model = adapter;
        useCrossIcons = useXIcons;
        reset();
    }

    public final void reset() {
        visible = false;
        // -1 marks no selection; the next paint replaces it with the current zoom.
        selected = lastSelected = -1;
    }

    /**
     * Moves one step and clamps to 0..12, returning false at either end. For example, selected 0
     * moving up stays 0 and returns false.
     */
    public final boolean moveSelection(boolean up) {
        boolean moved = true;
        if (up) {
            selected--;
            if (selected < 0) {
                selected = 0;
                moved = false;
            }
        } else {
            selected++;
            if (selected > 12) {
                selected = 12;
                moved = false;
            }
        }
        return moved;
    }

    /**
     * Draws a filled right-pointing triangle: each column is one pixel shorter at both ends until
     * the span drops below 1. For example, y1 30 and y2 40 give spans 10, 8, 6, 4 and 2 over five
     * columns.
     */
    private static void drawTriangle(Graphics g, int x, int y1, int y2, boolean pointsUp) {
        int yTop = y1;
        int yBot = y2;
        while (yBot - yTop >= 1) {
            g.drawLine(x, yTop, x, yBot);
            x++;
            yTop++;
            yBot--;
        }
    }

    private void drawItem(Graphics g, int value, char[] text, int selectedVal) {
        // Cells start 10 pixels right of the column, clear of the triangle that starts at width+2,
        // and are centred on the row's midpoint.
        int itemLeft = width + 7 + 3;
        int rowCenter = 15 + rowHeight * value + rowHeight / 2;
        // The selected cell is black with white text and the others are white with black text; the
        // border is always black.
        if (value != selectedVal) {
            g.setColor(0x00FFFFFF);
        } else {
            g.setColor(0x00000000);
        }
        g.fillRect(itemLeft + 1, rowCenter - cellHeight / 2 + 1, cellWidth - 1, cellHeight - 1);
        g.setColor(0x00000000);
        g.drawRect(itemLeft, rowCenter - cellHeight / 2, cellWidth, cellHeight);
        if (value != selectedVal) {
            g.setColor(0x00000000);
        } else {
            g.setColor(0x00FFFFFF);
        }
        int textX;
        int anchor;
        // Text is placed one pixel inside the cell's left edge when ServerParams.enabled is set,
        // otherwise one pixel inside its right edge.
        if (ServerParams.enabled) {
            anchor = 0x14;
            textX = itemLeft + 1;
        } else {
            anchor = 0x18;
            textX = itemLeft + cellWidth - 1;
        }
        ServerParams.quinaryBuffer.drawText(text, g, textX, rowCenter - cellHeight / 2 + 1, anchor);
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        int zoom = model.getZoom();
        int origin = baseY + offsetY;
        // All drawing below is relative to this translation, which the last line undoes. An early
        // return between the two would leave the Graphics shifted.
        g.translate(5, origin);
        g.setColor(0);
        g.drawLine(0, 1, 0, height - 1);
        g.drawLine(width, 1, width, height - 1);

        g.setColor(0);
        // The top cap is a 16-pixel black bar carrying a white icon.
        g.fillRect(1, 0, width - 1, 16);

        g.setColor(0xFFFFFF);

        if (!useCrossIcons) {
            // Draws a plus sign from a two-pixel horizontal bar about 7 wide and a two-pixel
            // vertical bar. width - 7 >> 1 parses as (width-7)>>1, so width 21 gives armLen 7 and
            // a bar from x 7 to 14.
            int armLen = width - 7 >> 1;
            g.drawLine(armLen, 7, width - armLen, 7);
            g.drawLine(armLen, 8, width - armLen, 8);
            int vertX = width >> 1;
            g.drawLine(vertX, 4, vertX, 11);
            g.drawLine(vertX + 1, 4, vertX + 1, 11);
        } else {
            // The icon size s is 13 when width exceeds 15, otherwise 90 percent of width. Two
            // slanted and two horizontal strokes sit s/6 either side of the centre.
            int s = 15 < width ? 13 : width * 9 / 10;
            int ix = width / 2;
            g.drawLine(ix - s / 6 + 1, 7 - s / 2, ix - s / 6 - 1, 7 + s / 2);
            g.drawLine(ix + s / 6 + 1, 7 - s / 2, ix + s / 6 - 1, 7 + s / 2);
            g.drawLine(ix - s / 2, 7 - s / 6, ix + s / 2, 7 - s / 6);
            g.drawLine(ix - s / 2, 7 + s / 6, ix + s / 2, 7 + s / 6);
        }

        g.setColor(0);
        // The bottom cap mirrors the top one and ends at height.
        g.fillRect(1, height - 15, width - 1, 16);
        g.setColor(0xFFFFFF);
        if (!useCrossIcons) {
            // Draws a minus sign: the same double bar as the top icon without the vertical stroke.
            int dashLen = width - 7 >> 1;
            int dashY = height - 7 - 1;
            g.drawLine(dashLen, dashY, width - dashLen, dashY);
            g.drawLine(dashLen, dashY + 1, width - dashLen, dashY + 1);
        } else {
            // Two diagonals are inset by hInset, which is at least 2, inside the bottom cap, with
            // a horizontal bar at height-7.
            int third = width / 3;
            int hx = third - 1;
            int hInset = third >> 1;
            if (hInset <= 2) {
                hInset = 2;
            }
            int crossTop = height - 15 + hInset;
            g.drawLine(hx, crossTop, width - hx, height - hInset);
            g.drawLine(width - hx, crossTop, hx, height - hInset);
            int barX = width / 3 - hInset;
            int barY = height - 7;
            g.drawLine(barX, barY, width - barX, barY);
        }

        g.setColor(0xFFFFFF);
        // A white body fills the space between the caps, with a separator line every rowHeight
        // pixels.
        g.fillRect(1, 16, width - 1, height - 15 - 15 - 1);
        g.setColor(0);
        for (int sy = 15 + rowHeight; sy < height - 15 - 1; sy += rowHeight) {
            g.drawLine(1, sy, width - 1, sy);
        }
        g.setColor(0);
        // Solid block marking the row at index zoom.
        g.fillRect(3, 15 + rowHeight * zoom + 1 + 2, width - 1 - 2 - 2, rowHeight - 2 - 2 - 1);
        // Seeds the selection from the zoom, so the first paint after reset frames the current
        // zoom row.
        if (selected == -1) {
            selected = zoom;
        }
        g.setColor(0);
        // The outer frame sits one pixel outside the row and is wider than the column; the inner
        // frame sits one pixel inside it.
        g.drawRect(-1, 15 + rowHeight * selected - 1, width + 2, rowHeight + 2);
        g.drawRect(1, 15 + rowHeight * selected + 1, width - 2, rowHeight - 2);
        int topY = 15 + rowHeight * selected;
        int botY = topY + rowHeight;
        g.setColor(0);
        // A smaller white triangle inset 3 pixels top and bottom is drawn over a black one, giving
        // an outlined pointer.
        drawTriangle(g, width + 2, topY, botY, true);
        g.setColor(0x00FFFFFF);
        drawTriangle(g, width + 2, topY + 2 + 1, botY - 2 - 1, true);
        // Labels go beside fixed rows 1, 5 and 11, the same rows pointerPressed tests with
        // isInCell.
        drawItem(g, 1, leftLabels, selected);
        drawItem(g, 5, centerLabels, selected);
        drawItem(g, 11, rightLabels, selected);
        g.translate(-5, -origin);
    }

    /**
     * Bounds are inclusive and match drawItem's box shifted by paint's translation (5 pixels
     * across, offsetY down).
     */
    private boolean isInCell(int ptrX, int ptrY, int i) {
        boolean hit = false;
        // The vertical range is the row centre plus or minus half the cell height. For example,
        // offsetY 0, rowHeight 20, cellHeight 12 and i 5 give a centre of 125 and a range of 119
        // to 131.
        if (ptrX >= 5 + width + 7 + 3 && ptrX <= 5 + width + 7 + 3 + cellWidth && ptrY >= offsetY + 15 + rowHeight * i + rowHeight / 2 - cellHeight / 2 && ptrY <= offsetY + 15 + rowHeight * i + rowHeight / 2 + cellHeight / 2) {
            hit = true;
        }
        return hit;
    }

    public final boolean pointerPressed(int px, int py) {
        int nextSelected = -1;
        // Points inside the column strip, x from -5 to width+15, map to rows or caps; all other
        // points are tested against the three label cells.
        if (px >= -5 && px <= 5 + width + 10) {
            if (py >= offsetY + 15 && py <= offsetY + height - 15) {
                // The row index is the distance below the top cap divided by rowHeight, e.g.
                // offsetY 20, rowHeight 10 and py 62 give (62-20-15)/10 = 2. The body test comes
                // first, so the boundary at height-15 counts as body.
                nextSelected = (py - offsetY - 15) / rowHeight;
            } else if (py >= offsetY - 10 && py < offsetY + 15) {
                // A tap on the top cap selects zoom minus one, and a tap on the bottom cap selects
                // zoom plus one. A point outside every zone returns false and leaves selected
                // unchanged.
                nextSelected = model.getZoom() - 1;
            } else if (py >= offsetY + height - 15 && py < offsetY + height + 10) {
                nextSelected = model.getZoom() + 1;
            } else {
                return false;
            }
        } else if (isInCell(px, py, 1)) {
            nextSelected = 1;
        } else if (isInCell(px, py, 5)) {
            nextSelected = 5;
        } else if (isInCell(px, py, 11)) {
            nextSelected = 11;
        } else {
            return false;
        }
        // Clamps to 0..12 so cap taps at the ends of the scale stay in range. For example, zoom 0
        // with a top-cap tap gives -1, which is stored as 0.
        if (nextSelected < 0) {
            nextSelected = 0;
        } else if (nextSelected > 12) {
            nextSelected = 12;
        }
        selected = nextSelected;
        return true;
    }
}
