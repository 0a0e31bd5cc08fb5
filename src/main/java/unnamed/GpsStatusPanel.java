/*
 * Draws a tab-shaped GPS status panel at the bottom of the screen that slides up to show
 * coordinates, a status value, an optional tracking-age line, signal strength and the last fix
 * time, then slides back down. The byte state drives everything: 0 is collapsed, 1 is sliding up
 * and 2 is fully open. requestOpen or tick starts the slide, and onTimer advances it in 10-pixel
 * steps on a 30 ms timer and later calls collapse. update refreshes the cached text and icon only
 * while open, and paint draws from those cached fields. hitTest maps touches to the handle when
 * collapsed or to the toggle strip when open.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GpsStatusPanel implements Widget {
    private GpsInfo gpsInfo;
    private GpsStatus gpsData;
    private Controller parent;
    private BaseScreen screen;
    private TimerTask timer;
    private ListItem handleArea = null;
    private ListItem toggleArea = null;
    private int left;
    private int top;
    private int width;
    private int visibleHeight;
    private int fullHeight;
    private int itemHeight;
    private int rowCount;
    private int backgroundColor;
    private int panelColor;
    private int textColor;
    private int borderColor;
    private int lineColor;
    private int iconColor;
    private char[] coordsText;
    private char[] statusText;
    private char[] ageText;
    private char[] fixText;
    private Image signalIcon;
    private char[] strengthLabel;
    /**
     * Panel phase read by hitTest, tick, update, paint and onTimer: 0 collapsed, 1 sliding up, 2
     * fully open.
     */
    public byte state;
    private boolean nightMode;
    /**
     * Set by requestOpen so that the next timer expiry opens the panel, and so that once fully
     * open it stays up 2000 ms instead of 4000 ms.
     */
    private boolean pendingOpen;
    /**
     * Height of the collapsed tab; when closed, the panel shows exactly this many pixels above the
     * bottom edge.
     */
    public static final int rowHeight = ServerParams.maxBufferSize;
    private static final char[] placeholderText = {45, 45};
    private static final int arrowOffset = (1 * ScreenMetrics.referenceWidth / 100) | 1;
    private static final int iconGap = 6 * ScreenMetrics.referenceWidth / 100;

    public GpsStatusPanel(Controller controller, BaseScreen canvas, int w) {
        parent = controller;
        gpsInfo = parent.gpsInfo;
        gpsData = new GpsStatus();
        screen = canvas;
        state = 0;
        rowCount = 3;
        itemHeight = ServerParams.quinaryBuffer.height + 4;
        // fullHeight adds the tab, a 7-pixel shelf, each row plus a 4-pixel gap, and a final
        // 4-pixel margin, so rowHeight 20, itemHeight 16 and three rows give 20 + 7 + 60 + 4 = 91.
        fullHeight = rowHeight + 6 + 1;
        fullHeight += (itemHeight + 4) * rowCount;
        top = screen.height - rowHeight;
        visibleHeight = rowHeight;
        fullHeight += 4;
        width = w;
        left = (screen.width - w) / 2;
        timer = new TimerTask(0);
        strengthLabel = Arrows.prepareChars(StringTable.getChars(253));
        pendingOpen = false;
        nightMode = false;
        // nightMode is set false just above so this call gets past the equality guard in
        // setNightMode and actually loads the palette for true.
        setNightMode(true);
        int halfPad = 3 * rowHeight;
        int midX = width >> 1;
        int midY = top + rowHeight;
        // The handle spans 3 * rowHeight to each side of width / 2 and reaches 3 * rowHeight
        // upward from midY, which equals screen.height while collapsed because top is
        // screen.height - rowHeight.
        handleArea = new ListItem(1);
        handleArea.left = midX - halfPad;
        handleArea.right = midX + halfPad;
        handleArea.top = midY - halfPad;
        handleArea.bottom = midY;
        toggleArea = new ListItem(0);
        toggleArea.left = handleArea.left;
        toggleArea.right = handleArea.right;
        // The toggle strip sits just above the opened panel's top edge and is 3 * rowHeight tall;
        // tick recomputes it whenever the row count changes.
        toggleArea.top = screen.height - fullHeight - rowHeight;
        toggleArea.bottom = toggleArea.top + halfPad;
    }

    /**
     * Returns 2 for a touch on the handle while collapsed, 0 for a touch on the toggle strip while
     * open, and -1 otherwise, including every touch during the slide.
     */
    public final int hitTest(int x, int y) {
        int result = -1;
        if (state == 2) {
            if (toggleArea.contains(x, y)) {
                result = 0;
            }
        } else if (state == 0) {
            if (handleArea.contains(x, y)) {
                System.out.println("m_popUpWhenOpened contains");
                result = 2;
            }
        }
        return result;
    }

    /**
     * Does nothing when the mode is unchanged; otherwise swaps all six colors that paint uses. The
     * icon path in update also depends on nightMode, so the signal icon follows on the next open
     * update.
     */
    public final void setNightMode(boolean night) {
        if (night == nightMode) {
            return;
        }
        nightMode = night;
        if (nightMode) {
            backgroundColor = 16185336;
            panelColor = 15134968;
            textColor = 1914697;
            borderColor = 1914697;
            lineColor = 0;
            iconColor = 0;
        } else {
            backgroundColor = 0;
            panelColor = 337998;
            textColor = 16777215;
            borderColor = 16777215;
            lineColor = 16777215;
            iconColor = 16777215;
        }
    }

    /**
     * Acts only while collapsed: it arms the shared timer for 500 ms, after which onTimer sees
     * pendingOpen and calls tick.
     */
    public final void requestOpen() {
        if (state == 0) {
            Scheduler.schedule(timer, this, 500);
            pendingOpen = true;
        }
    }

    /**
     * The row count is recomputed first so that fullHeight and the toggle strip match whether the
     * tracking-age line will be shown.
     */
    public final void tick() {
        if (Colors.enabled && ((TrackingSettings) screen).isActive() && ((TrackingSettings) screen).getMinutes() > 0) {
            rowCount = 3;
        } else {
            rowCount = 2;
        }
        fullHeight = rowHeight + 6 + 1;
        fullHeight += (itemHeight + 4) * rowCount;
        fullHeight += 4;
        toggleArea.top = screen.height - fullHeight - rowHeight;
        toggleArea.bottom = toggleArea.top + 3 * rowHeight;
        // update builds text only when state is 2, so the state is briefly set to 2 to fill every
        // cached string and the icon with all flag bits (65535) before paint starts reading them
        // in state 1.
        if (state == 0) {
            state = 2;
            update(65535);
            state = 1;
            Scheduler.schedule(timer, this, 30);
        } else if (state == 2 || state == 1) {
            pendingOpen = false;
            if (state == 2) {
                Scheduler.cancel(timer);
                Scheduler.schedule(timer, this, 4000);
            }
        }
    }

    /**
     * The repaint uses the old top and height before they are reset, so the whole area the open
     * panel covered is redrawn.
     */
    public final void collapse() {
        pendingOpen = false;
        if (state != 0) {
            Scheduler.cancel(timer);
            screen.repaintArea(left, top, width, visibleHeight);
            state = 0;
            top = screen.height - rowHeight;
            visibleHeight = rowHeight;
        }
    }

    /**
     * Always copies the controller's status into gpsData. Bits in updateFlags choose what to
     * rebuild while open: 16 or 64 rebuild the coordinates, 64 the status value and 8 the fix
     * time. The age line is rebuilt on every open call while tracking is active.
     */
    public final void update(int updateFlags) {
        parent.readStatus(gpsData);
        if (state != 2) {
            return;
        }
        if ((updateFlags & 16) != 0 || (updateFlags & 64) != 0) {
            char[] sourceText = GpsSource.getName();
            String coordString = gpsInfo.getCoordinates();
            String formatted = Arrows.formatPair(sourceText, coordString, (byte) 1, ' ', false);
            char[] formattedChars = Arrows.prepareText(formatted);
            coordsText = formattedChars;
        }
        if ((updateFlags & 64) != 0) {
            StringBuffer sb = new StringBuffer();
            GpsInfo info = gpsInfo;
            // -65 has every bit set except 64, so this clears only that bit in the shared change
            // flags, marking the change as consumed; the -9 below does the same for bit 8.
            gpsInfo.changeFlags &= -65;
            String locationName = Arrows.formatValue(info.value, false, (byte) 0);
            sb.append(locationName);
            sb.append(' ');
            sb.append(StringTable.get(330));
            String labelText = sb.toString();
            char[] labelChars = Arrows.prepareChars(labelText.toCharArray());
            statusText = labelChars;
        }
        if (Colors.enabled && ((TrackingSettings) screen).isActive() && ((TrackingSettings) screen).getMinutes() > 0) {
            String ageString = String.valueOf(((TrackingSettings) screen).getMinutes());
            String ageLabel = StringTable.format(348, "<minutes>", ageString);
            char[] ageChars = Arrows.prepareText(ageLabel);
            ageText = ageChars;
        }
        if ((updateFlags & 8) != 0) {
            // Controller states 5 and 0 show the placeholder; any other state formats info.time.
            if (parent.gpsState == 5 || parent.gpsState == 0) {
                fixText = placeholderText;
            } else {
                GpsInfo info = gpsInfo;
                gpsInfo.changeFlags &= -9;
                Date fixDate = info.time;
                char[] fixChars = Arrows.formatTime(fixDate);
                fixText = Arrows.prepareChars(fixChars);
            }
        }
        // Without a fix the strength counts as 0. Strength 0 or below gives icon level 0, 1 to 3
        // level 1, 4 to 5 level 2, 6 to 8 level 3, and 9 or more level 4; for example, 5 selects
        // sig_d2 in night mode and sig_n2 otherwise.
        int strength = 0;
        if (gpsData.fix != 0) {
            strength = gpsData.signal;
        }
        String iconPath = null;
        if (nightMode) {
            if (strength <= 0) {
                iconPath = "/i/gps_signal/sig_d0.png";
            } else if (strength < 4) {
                iconPath = "/i/gps_signal/sig_d1.png";
            } else if (strength < 6) {
                iconPath = "/i/gps_signal/sig_d2.png";
            } else if (strength < 9) {
                iconPath = "/i/gps_signal/sig_d3.png";
            } else {
                iconPath = "/i/gps_signal/sig_d4.png";
            }
        } else if (strength <= 0) {
            iconPath = "/i/gps_signal/sig_n0.png";
        } else if (strength < 4) {
            iconPath = "/i/gps_signal/sig_n1.png";
        } else if (strength < 6) {
            iconPath = "/i/gps_signal/sig_n2.png";
        } else if (strength < 9) {
            iconPath = "/i/gps_signal/sig_n3.png";
        } else {
            iconPath = "/i/gps_signal/sig_n4.png";
        }
        Image loadedIcon = ImageLoader.load(iconPath, true);
        signalIcon = loadedIcon;
    }

    public final void paint(Graphics graphics) {
        // Tab outline: two slanted corners above a rectangular body
        GpsStatusPanel panel = this;
        int panelTop = this.top;
        // shelfY is where the slanted corners meet the body, 3 pixels below the tab row; leftInner
        // and rightInner are where the slants reach the top edge.
        int shelfY = panel.top + rowHeight + 3;
        int leftInner = panel.left + rowHeight + 3;
        int rightInner = panel.width - leftInner;
        graphics.setColor(panel.backgroundColor);
        graphics.fillTriangle(panel.left, shelfY, leftInner, shelfY, leftInner, panelTop);
        graphics.fillTriangle(panel.left + panel.width, shelfY, rightInner, shelfY, rightInner, panelTop);
        graphics.fillRect(leftInner, panelTop, rightInner - leftInner, shelfY - panelTop);
        // While collapsed, visibleHeight equals rowHeight, so bodyHeight is rowHeight - (top +
        // rowHeight + 3) + top = -3 and only the tab is drawn.
        int bodyHeight = panel.visibleHeight - shelfY + panelTop;
        if (bodyHeight > 0) {
            graphics.fillRect(panel.left, shelfY, panel.width, bodyHeight);
        }
        // Each outline edge is drawn twice, one pixel apart, to give a 2-pixel border.
        graphics.setColor(panel.lineColor);
        graphics.drawLine(panel.left, shelfY, leftInner, panelTop);
        graphics.drawLine(panel.left + 1, shelfY, leftInner + 1, panelTop);
        graphics.drawLine(panel.left + panel.width, shelfY, rightInner, panelTop);
        graphics.drawLine(panel.left + panel.width - 1, shelfY, rightInner - 1, panelTop);
        graphics.drawLine(leftInner, panelTop, rightInner, panelTop);
        graphics.drawLine(leftInner, panelTop + 1, rightInner, panelTop + 1);
        if (bodyHeight > 0) {
            int leftX = panel.left;
            int rightX = panel.left + panel.width - 1;
            graphics.drawLine(leftX, shelfY, leftX, shelfY + bodyHeight);
            graphics.drawLine(leftX + 1, shelfY, leftX + 1, shelfY + bodyHeight);
            graphics.drawLine(rightX, shelfY, rightX, shelfY + bodyHeight);
            graphics.drawLine(rightX - 1, shelfY, rightX - 1, shelfY + bodyHeight);
        }
        graphics.setColor(panel.iconColor);
        int arrowX = panel.left + (panel.width >> 1);
        int arrowY = panel.top + 2 * ScreenMetrics.referenceWidth / 100;
        // The arrow uses direction 2 with a small offset when fully open, and direction 1 lowered
        // by half a row while collapsed or sliding.
        if (panel.state == 2) {
            Arrows.drawArrow(graphics, arrowX, arrowY + arrowOffset, rowHeight, 2);
        } else {
            Arrows.drawArrow(graphics, arrowX, arrowY + (rowHeight >> 1), rowHeight, 1);
        }
        // Content appears as soon as the panel leaves state 0. The first box holds the coordinates
        // and status side by side, plus the age line when rowCount is 3, which is why its height
        // doubles.
        if (state != 0) {
            Graphics g = graphics;
            GpsStatusPanel gps = this;
            int frameHeight = this.itemHeight;
            int frameX = gps.left + 4;
            int frameWidth = gps.width - 8 - 1;
            int frameY = gps.top + rowHeight + 6 + 1 + 4;
            if (gps.rowCount == 3) {
                frameHeight += gps.itemHeight;
            }

            g.setColor(gps.panelColor);
            g.fillRect(frameX, frameY, frameWidth, frameHeight);
            g.setColor(gps.borderColor);
            g.drawRect(frameX, frameY, frameWidth, frameHeight);

            int midX = gps.width >> 1;
            g.drawLine(midX, frameY + 4, midX, frameY + (gps.itemHeight - 4));

            int rowY = frameY + (frameHeight + 4);
            g.setColor(gps.panelColor);
            g.fillRect(frameX, rowY, frameWidth, gps.itemHeight);
            g.setColor(gps.borderColor);
            g.drawRect(frameX, rowY, frameWidth, gps.itemHeight);

            // The second row is split at 60 percent of the frame width, with the strength label
            // and icon on the left and the fix time on the right.
            int tenthX = gps.left + (4 + ((frameWidth * 6) / 10));
            g.drawLine(tenthX, rowY, tenthX, rowY + gps.itemHeight);

            g.setColor(gps.textColor);
            // The first baseline lies itemHeight + 2 - fontHeight / 6 below frameY, near the
            // bottom of the first row.
            int textY = rowHeight + 6 + 1 + 4 + gps.itemHeight - (2 + (ServerParams.senaryBuffer.height / 6)) + 4
                    + gps.top;

            char[] coords = gps.coordsText;
            int textLen = coords.length;
            int textWidth = ServerParams.senaryBuffer.charsWidth(coords, 0, textLen) + 2;
            // The coordinates are centred in the left half and the status in the right half: with
            // width 240 and a 60-pixel string, x is (120 - 60) / 2 = 30 and (360 - 60) / 2 = 150,
            // the latter centred at 180.
            ServerParams.senaryBuffer.drawChars(coords, g, 0, textLen, (gps.width / 2 - textWidth) / 2, textY, 68);

            char[] status = gps.statusText;
            textLen = status.length;
            textWidth = ServerParams.senaryBuffer.charsWidth(status, 0, textLen) + 2;
            ServerParams.senaryBuffer
                    .drawChars(status, g, 0, textLen, (gps.width * 3 / 2 - textWidth) / 2, textY, 68);

            textY += gps.itemHeight;
            if (gps.rowCount == 3) {
                char[] age = gps.ageText;
                textLen = age.length;
                textWidth = ServerParams.secondaryBuffer.charsWidth(age, 0, textLen) + 2;
                ServerParams.secondaryBuffer.drawChars(age, g, 0, textLen, (gps.width - textWidth) / 2, textY, 68);
            }

            char[] strength = gps.strengthLabel;
            textLen = strength.length;
            textWidth = ServerParams.secondaryBuffer.charsWidth(strength, 0, textLen);
            if (gps.signalIcon != null) {
                textWidth += gps.signalIcon.getWidth() + iconGap;
            }
            // Label, gap and icon are centred together within the left 60 percent: with width 240
            // and a combined width of 80, contentLeft is (144 - 80) / 2 = 32.
            int contentLeft = (gps.width * 6 / 10 - textWidth) / 2;
            textY = rowHeight + 6 + 1 + frameHeight + 8 + 2;
            int drawX = contentLeft + gps.left;
            int drawY = textY + gps.top;

            ServerParams.secondaryBuffer.drawChars(strength, g, 0, textLen, drawX, drawY, 20);
            // contentLeft is reused to hold only the label width, so the icon starts iconGap
            // pixels after the label and is vertically centred on the row by the VCENTER | LEFT
            // anchor (6).
            contentLeft = ServerParams.secondaryBuffer.charsWidth(strength, 0, textLen);
            drawX = drawX + (contentLeft + iconGap);
            if (gps.signalIcon != null) {
                g.drawImage(gps.signalIcon, drawX, drawY + ((gps.itemHeight - 4) >> 1), 6);
            }

            // The fix time is centred at 80 percent of the width, the middle of the right-hand 40
            // percent.
            int centerX = (gps.width * 6 / 10 + gps.width) / 2;
            drawX = centerX + gps.left;
            char[] fix = gps.fixText;
            ServerParams.quinaryBuffer.drawChars(fix, g, 0, fix.length, drawX, drawY, 17);
        }
    }

    /**
     * Returns true only while the slide is still growing; every other case returns false.
     */
    public final boolean onTimer(int timerId) {
        boolean active = false;
        switch (this.state) {
            case 0:
                if (pendingOpen) {
                    tick();
                }
                break;
            case 1:
                // Slide the panel up until it reaches its full height
                visibleHeight += 10;
                // With rowHeight 20 and fullHeight 91, the heights go 30, 40 … 90, and then 100 is
                // clamped to 91, so the slide takes eight ticks.
                if (visibleHeight >= fullHeight) {
                    visibleHeight = fullHeight;
                }
                top = screen.height - visibleHeight;
                screen.repaintArea(left, top, width, visibleHeight);
                // Once fully open, the collapse timer is armed for 2000 ms if the open came
                // through requestOpen and 4000 ms otherwise; its expiry in state 2 calls collapse.
                if (visibleHeight == fullHeight) {
                    state = 2;
                    if (pendingOpen) {
                        Scheduler.schedule(timer, this, 2000);
                        pendingOpen = false;
                    } else {
                        Scheduler.schedule(timer, this, 4000);
                    }
                } else {
                    active = true;
                }
                break;
            case 2:
                collapse();
                break;
        }
        return active;
    }
}
