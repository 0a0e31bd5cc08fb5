/*
 * A touch- and key-driven map view that draws a map image, its point, route and fixed markers, a
 * movable cursor, a zoom slider and an accuracy overlay around the own position. Keys move the
 * cursor through moveCursor; at the view edge returnToCenter or moveToTarget ask mapModel to pan
 * or re-zoom and mark the canvas busy until refreshMap loads the new image and projects every
 * marker through the shared projector. The field mode selects the behaviour: 1 shows the cursor, 2
 * draws the image shifted while panning, 3 shows the zoom slider until commitZoom or exitZoomMode.
 * Auto-repeat runs through dispatcher posts whose command codes come back in consumeKey, and
 * locating ties updateMarkers to recentering on the own-position marker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MapCanvas extends ItemList implements BackKeyListener, TrackingSettings {

    /**
     * Each size is a percentage of ScreenMetrics.referenceWidth, and the "| 1" forces it odd so a
     * marker has a centre pixel; with a referenceWidth of 240 the fine step is 480/100 = 4, then
     * 5, the marker size 21, the gap 7, the edge margin 24, the snap radius 11 and the scroll
     * threshold 14.
     */
    private static final int edgeStepFine = (2 * ScreenMetrics.referenceWidth) / 100 | 1;
    private static int markerSize = (9 * ScreenMetrics.referenceWidth) / 100 | 1;
    private static int markerGap = (3 * ScreenMetrics.referenceWidth) / 100 | 1;
    private static int edgeMargin = (10 * ScreenMetrics.referenceWidth) / 100;
    /**
     * Half a marker plus one pixel; moveCursor and refreshMap pass it to findMarkerAt, and
     * moveCursor drops the selection once the cursor is farther than this on either axis.
     */
    public static final int snapRadius = (markerSize >> 1) + 1;
    protected static final int dragStep = (2 * ScreenMetrics.referenceWidth) / 100;

    /**
     * returnToCenter only asks the model to pan when the cursor has moved at least this far from
     * home on one axis; smaller moves just snap the cursor back.
     */
    private static final int scrollThreshold = (6 * ScreenMetrics.referenceWidth) / 100;

    protected Projection projector;

    /**
     * Six fixed sprites built in setArea, where the array index equals the sprite kind: 3 is the
     * own-position marker moved by updateMarkers, 4 is the pin dropped at the cursor, 0 takes the
     * origin context; kinds 3 and 5 are never picked by findMarkerAt.
     */
    public MapSprite[] fixedMarkers;
    public MapSprite[] routeMarkers;
    private MapSprite[] poiMarkers;
    /**
     * At most one sprite is selected; paintMarkers skips it in the normal pass and draws it last
     * with a frame so it stays on top.
     */
    public MapSprite selectedMarker;

    private int[] overlayPixels;
    private boolean hasOverlay;

    /**
     * Copy of the session's location info taken in projectMarkers; paintMarkers projects its
     * coordinates and uses its accuracy to size the overlay circle.
     */
    private SessionInfo cursorState = new SessionInfo();

    public MapModel mapModel;
    private Image mapImage;

    public StepSelector zoomSlider;

    protected TextLayout titleLabel;
    protected TextLayout statusLabel;
    public TextLayout hintLabel;

    private long lastLocateTime;

    private boolean locating;
    private boolean searching;

    private boolean firstFix;

    /**
     * 1 shows the cursor arrows, 2 draws the map shifted by the cursor offset without markers, 3
     * shows the zoom slider; reset and exitZoomMode return it to 1.
     */
    public int mode;

    /**
     * Home is the view centre set by reset, moveToTarget and returnToCenter; the cursor is
     * measured against it to decide whether to pan.
     */
    public int homeX;
    public int homeY;
    /**
     * Cursor position in view coordinates, with 0..viewWidth and 0..viewHeight as the map area;
     * originX and originY turn it into canvas coordinates for painting.
     */
    public int cursorX;
    public int cursorY;

    protected boolean cursorVisible;
    private boolean markersVisible;

    /**
     * Timer handed to TaskScheduler by showLabel, so a fresh label cancels the previous pending
     * task before being scheduled again.
     */
    private Timer locateHandler;

    private BaseWidget mapBorder;

    public static final int panelMargin = (5 * ScreenMetrics.referenceWidth) / 100;

    /**
     * Top-left corner of the map area on the canvas; setArea always sets originX to 0 and originY
     * to the given y, below the line paintItems draws at originY - 1.
     */
    private int originX;
    protected int originY;
    public int viewWidth;
    public int viewHeight;

    protected String defaultLabel;
    protected boolean softKeysLocked;
    private boolean touchEnabled;

    /**
     * Captures the model and touch support, builds the three one-line labels and starts in cursor
     * mode with markers and cursor shown; geometry, sprites and the slider are created later by
     * setArea, which must run before painting or key handling.
     */
    protected MapCanvas(int id, Content owner, String s) {
        super(id, null);

        touchEnabled = ((Engine) engine).canvas.hasPointerEvents();

        mapModel = (MapModel) owner;

        titleLabel = new TextLayout(null, 1);
        statusLabel = new TextLayout(null, 1);
        hintLabel = new TextLayout(null, 1);

        defaultLabel = StringTable.get(143);

        mode = 1;

        markersVisible = true;
        cursorVisible = true;
        softKeysLocked = false;

        // Loads the four pan images only when direction shortcuts are on; the returned images are
        // not stored in this class.
        if (AppSettings.showShortcuts) {
            ImageLoader.load("/i/general/pan_top.png", true);
            ImageLoader.load("/i/general/pan_left.png", true);
            ImageLoader.load("/i/general/pan_right.png", true);
            ImageLoader.load("/i/general/pan_bottom.png", true);
        }

        searching = false;
        locating = false;

        firstFix = true;

        lastLocateTime = 0;
        locateHandler = new Timer(0);
    }

    protected final void setSize(int width, int height) {
        super.setSize(width, height);
    }

    /**
     * The x argument is not used, because the map always starts at the left edge. Order matters
     * here: the view size must be known before the border widget, mapModel.setSize and the slider
     * layout that depend on it, and the projector is fetched from the model last.
     */
    public final void setArea(int x, int y, int width, int height) {
        originX = 0;
        originY = y;
        viewWidth = width;
        viewHeight = height;

        updateLayout();

        // Border widget inset by panelMargin on each side; addItem also makes it the widget that
        // receives pointer events.
        mapBorder = new BaseWidget(originX + panelMargin, originY + panelMargin, originX + viewWidth - panelMargin, originY + viewHeight - panelMargin, 0);
        mapBorder.setFlag(2, true);
        addItem(mapBorder);

        mapModel.setSize(viewWidth, viewHeight);

        zoomSlider = new StepSelector(mapModel, touchEnabled);

        // lay out the zoom slider: 13 steps with 15 pixel caps, centred vertically
        StepSelector slider = zoomSlider;
        // Worked example with a referenceWidth of 240 and a viewHeight of 300: width 48 is even,
        // so it becomes 49; height 290; rowHeight (290 - 30) / 13 = 20, which is under 49; height
        // 20 * 13 + 30 = 290; offsetY (300 - 290) / 2 = 5.
        slider.width = 20 * ScreenMetrics.referenceWidth / 100;
        if (slider.width % 2 == 0) {
            slider.width++;
        }
        slider.height = viewHeight - 5 - 5;
        slider.rowHeight = (slider.height - 15 - 15) / 13;
        if (slider.rowHeight > slider.width) {
            slider.rowHeight = slider.width;
        }
        // Recomputing the height from the rounded row height removes the remainder of the
        // division, so offsetY centres the slider exactly.
        slider.height = slider.rowHeight * 13 + 15 + 15;
        slider.offsetY = (viewHeight - slider.height) / 2;
        slider.baseY = originY;

        String text = StringTable.get(358);
        // cellWidth ends up as the widest of the three label strings in the quinaryBuffer font
        // plus 2 pixels, and cellHeight is the font height plus 2, so any label fits its cell.
        slider.cellWidth = ServerParams.quinaryBuffer.charsWidth(text.toCharArray(), 0, text.length());
        String text1 = StringTable.get(359);
        int textWidth;
        if ((textWidth = ServerParams.quinaryBuffer.charsWidth(text1.toCharArray(), 0, text1.length())) > slider.cellWidth) {
            slider.cellWidth = textWidth;
        }
        String text2 = StringTable.get(360);
        if ((textWidth = ServerParams.quinaryBuffer.charsWidth(text2.toCharArray(), 0, text2.length())) > slider.cellWidth) {
            slider.cellWidth = textWidth;
        }
        slider.cellWidth += 2;
        slider.cellHeight = ServerParams.quinaryBuffer.height + 1 + 1;
        slider.leftLabels = StringTable.getChars(358);
        slider.centerLabels = StringTable.getChars(359);
        slider.rightLabels = StringTable.getChars(360);

        fixedMarkers = new MapSprite[6];

        // Sprite 0 gets no icon here; projectMarkers later gives it the origin context's icon or a
        // 10 by 10 size.
        MapSprite sprite = new MapSprite(this, 0);
        sprite.setIcon(0, null, null, true);
        fixedMarkers[0] = sprite;

        sprite = new MapSprite(this, 1);
        sprite.setIcon(0, ImageLoader.load("/i/general/origin.png"), null, true);
        fixedMarkers[1] = sprite;

        sprite = new MapSprite(this, 2);
        sprite.setIcon(0, ImageLoader.load("/i/general/destination.png"), null, true);
        fixedMarkers[2] = sprite;

        sprite = new MapSprite(this, 3);
        sprite.setIcon(0, ImageLoader.load("/i/general/ur_here.png"), null, true);
        fixedMarkers[3] = sprite;

        sprite = new MapSprite(this, 4);
        sprite.setIcon(0, ImageLoader.load("/i/general/pin.png"), null, true);
        fixedMarkers[4] = sprite;

        sprite = new MapSprite(this, 5);
        sprite.setIcon(0, ImageLoader.load("/i/general/maneuver_marker.png"), null, true);
        fixedMarkers[5] = sprite;

        hasOverlay = false;

        projector = mapModel.getProjector();
    }

    /**
     * In mode 1, kind 2 keys act immediately: 0 starts locating, 2, 8, 4 and 6 with shortcuts move
     * the cursor to an edge midpoint and pan, and 7 and 9 zoom. Other kinds in mode 1 open the
     * zoom slider. In the other modes the star and hash keys step the slider or show its hint.
     * Anything unhandled goes to the base class.
     */
    public void keyPressed(int kind, int code) {
        boolean handled = true;

        if (mode == 1) {
            if (kind == 2) {
                switch (code) {
                    case '#':
                    case '*':
                        break;
                    case '0': // locate
                        runCommand(3);
                        break;
                    // without shortcuts the direction keys fall through to the unhandled case
                    case '2': // up
                        if (AppSettings.showShortcuts) {
                            // Putting the cursor on the edge makes returnToCenter exceed
                            // scrollThreshold and pan by half the view toward that side.
                            cursorX = viewWidth >> 1;
                            cursorY = 0;
                            returnToCenter(true);
                            break;
                        }
                    case '8': // down
                        if (AppSettings.showShortcuts) {
                            cursorX = viewWidth >> 1;
                            cursorY = viewHeight;
                            returnToCenter(true);
                            break;
                        }
                    case '4': // left
                        if (AppSettings.showShortcuts) {
                            cursorX = 0;
                            cursorY = viewHeight >> 1;
                            returnToCenter(true);
                            break;
                        }
                    case '6': // right
                        if (AppSettings.showShortcuts) {
                            cursorX = viewWidth;
                            cursorY = viewHeight >> 1;
                            returnToCenter(true);
                            break;
                        }
                        // Reached by 6 without shortcuts and by 2, 8 and 4 falling through, so
                        // direction keys then stop locating and are left to the base class.
                        setLocating(false);
                        handled = false;
                        break;
                    case '7': // zoom in
                        // Zoom keys still stop locating even while the soft keys are locked and no
                        // zoom command runs.
                        if (!softKeysLocked) {
                            runCommand(7);
                        }
                        setLocating(false);
                        break;
                    case '9': // zoom out
                        if (!softKeysLocked) {
                            runCommand(8);
                        }
                        setLocating(false);
                        break;
                    default:
                        setLocating(false);
                        handled = false;
                        break;
                }
            } else {
                // Without touch only the hash key opens the zoom slider; with touch the star key
                // does too, and enterZoomMode uses the key to start an auto-repeat in that
                // direction.
                if (touchEnabled) {
                    switch (code) {
                        case '#': // zoom
                        case '*':
                            enterZoomMode(code);
                            break;
                        default:
                            handled = false;
                    }
                } else if (code == '#') { // zoom
                    enterZoomMode(code);
                } else {
                    handled = false;
                }
            }
        } else if (kind == 1) {
            if (touchEnabled) {
                switch (code) {
                    case '#':
                        zoomStep(true);
                        break;
                    case '*':
                        zoomStep(false);
                        break;
                    default:
                        dispatcher.clear();
                }
            } else {
                dispatcher.clear();
            }
        } else {
            // Remaining kinds with touch show the slider hint for hash or star; all else only
            // clears the dispatcher.
            if (touchEnabled) {
                switch (code) {
                    case '#':
                    case '*':
                        showZoomHint();
                        break;
                    default:
                        dispatcher.clear();
                }
            } else {
                dispatcher.clear();
            }
        }

        if (!handled) {
            super.keyPressed(kind, code);
        }
    }

    /**
     * Clears the whole canvas and draws a separator line just above the map area. Everything after
     * that is clipped to the map area and needs a loaded image.
     */
    public final void paintItems(Graphics graphics) {
        graphics.setColor(AppSettings.colorLight);
        graphics.fillRect(0, 0, width, height);

        graphics.setColor(0x2B3B41);
        graphics.drawLine(0, originY - 1, width, originY - 1);

        if (mapImage == null) {
            return;
        }

        graphics.clipRect(originX, originY, viewWidth, viewHeight);

        // While panning the image is drawn shifted by the cursor's offset from home, for example
        // cursor 20 pixels right of home draws the map 20 pixels right, and no markers or cursor
        // are drawn in this mode.
        if (mode == 2) {
            int x = originX + (cursorX - homeX);
            int y = originY + (cursorY - homeY);

            graphics.drawImage(mapImage, x, y, 0);
        } else {
            graphics.drawImage(mapImage, originX, originY, 0);

            paintMarkers(graphics);

            switch (mode) {
                case 1:
                    if (cursorVisible) {
                        // Each arrow sits half a marker plus the gap from the cursor; with marker
                        // size 21 and gap 7 that is 10 + 7 = 17 pixels. Filling in black and
                        // stroking in white keeps the cursor visible on light and dark map areas.
                        int r = (MapCanvas.markerSize >> 1) + MapCanvas.markerGap;

                        int cx = originX + cursorX;
                        int cy = originY + cursorY;

                        graphics.setColor(0x000000);

                        Layout.fillArrow(graphics, cx + r, cy, markerSize, 4);
                        Layout.fillArrow(graphics, cx - r, cy, markerSize, 3);
                        Layout.fillArrow(graphics, cx, cy + r, markerSize, 2);
                        Layout.fillArrow(graphics, cx, cy - r, markerSize, 1);

                        graphics.setColor(0xFFFFFF);

                        Layout.strokeArrow(graphics, cx + r, cy, markerSize, 4);
                        Layout.strokeArrow(graphics, cx - r, cy, markerSize, 3);
                        Layout.strokeArrow(graphics, cx, cy + r, markerSize, 2);
                        Layout.strokeArrow(graphics, cx, cy - r, markerSize, 1);
                    }
                    break;
                case 3:
                    zoomSlider.paint(graphics);
                    break;
                default:
                    break;
            }
        }

        paintDecorations(graphics);
    }

    /**
     * Painting order sets stacking: points of interest first, then route sprites, both back to
     * front, then fixed sprites, then the selected sprite and finally the accuracy overlay.
     * Sprites with state 0 are never drawn.
     */
    private void paintMarkers(Graphics graphics) {
        if (!markersVisible) {
            return;
        }

        int count = (poiMarkers == null ? 0 : poiMarkers.length);
        for (int i = count - 1; i >= 0; i--) {
            MapSprite sprite = poiMarkers[i];
            if (sprite != selectedMarker && sprite.state != 0) {
                sprite.paint(graphics, originX, originY, viewWidth, viewHeight);
            }
        }

        count = (routeMarkers == null ? 0 : routeMarkers.length);
        for (int i = count - 1; i >= 0; i--) {
            MapSprite sprite = routeMarkers[i];
            if (sprite != selectedMarker && sprite.state != 0) {
                sprite.paint(graphics, originX, originY, viewWidth, viewHeight);
            }
        }

        for (int i = 0; i < fixedMarkers.length; i++) {
            MapSprite sprite = fixedMarkers[i];
            if (sprite != selectedMarker && sprite.state != 0) {
                sprite.paint(graphics, originX, originY, viewWidth, viewHeight);
            }
        }

        // The pin exists only while it is selected, so an unselected pin is cleared after the
        // marker pass.
        if (fixedMarkers[4] != selectedMarker) {
            fixedMarkers[4].state = 0;
        }

        if (selectedMarker != null && selectedMarker.state != 0) {
            // Frame bounds come from the sprite centre; with width 21 and x 100, halfWidth is 11,
            // giving 89 to 111, widened by one pixel to 88 to 112 for the inner rectangle and by
            // one more for the outer one.
            int halfWidth = selectedMarker.width + 1 >> 1;
            int left = selectedMarker.x - halfWidth;
            int right = selectedMarker.x + halfWidth;
            int halfHeight = selectedMarker.height + 1 >> 1;
            int top = selectedMarker.y - halfHeight;
            int bottom = selectedMarker.y + halfHeight;

            // A selection starting past the right or bottom edge is not drawn, and returning here
            // also skips the accuracy overlay.
            if (left >= viewWidth || top >= viewHeight) {
                return;
            }

            selectedMarker.paint(graphics, originX, originY, viewWidth, viewHeight);

            left--;
            right++;
            top--;
            bottom++;

            // double frame around the selected marker
            graphics.setColor(0x000000);
            graphics.drawRect(originX + left, originY + top, right - left, bottom - top);
            graphics.drawRect(originX + left - 1, originY + top - 1, right - left + 2, bottom - top + 2);
        }

        // overlayPixels is one canvas-wide row of a single ARGB value built on first use; each
        // span below reads a prefix of it, so no span may be wider than width, which the maxRadius
        // clamp keeps true.
        if (hasOverlay) {
            if (overlayPixels == null) {
                overlayPixels = new int[width];
                for (int i = 0; i < width; i++) {
                    overlayPixels[i] = 0x703799E4;
                }
            }

            if (projector.project(cursorState.coordX, cursorState.coordY, 0)) {
                int cx = projector.screenX + originX;
                int cy = projector.screenY + originY;

                // Without an accuracy value the radius shrinks as zoom grows: with a 240 by 320
                // canvas maxRadius is 120, and zoom 5 gives 9 + (13 - 5 - 1) * 111 / 13 = 9 + 59 =
                // 68.
                int maxRadius = width > height ? height / 2 : width / 2;
                int radius;
                if (cursorState.accuracy <= 0) {
                    radius = 9 + (13 - mapModel.getZoom() - 1) * (maxRadius - 9) / 13;
                } else {
                    int span;
                    // A zero view span is replaced by 1 so the division below cannot fail.
                    if ((span = mapModel.getViewSpan()) == 0) {
                        span = 1;
                    }
                    // Accuracy is scaled against the model's view span: accuracy 50 with span 1000
                    // and maxRadius 120 gives 120 * 100 / 1000 / 2 = 6, which the lower clamp
                    // raises to 9.
                    radius = maxRadius * (cursorState.accuracy << 1) / span / 2;
                }
                if (radius < 9) {
                    radius = 9;
                }
                if (radius > maxRadius) {
                    radius = maxRadius;
                }

                // filled accuracy circle, drawn row by row with the midpoint algorithm
                int error = 1 - radius;
                int stepX = 1;
                int stepY = radius * -2;
                int px = 0;
                int py = radius;

                // The centre row is drawn once before the loop; the loop then fills mirrored rows
                // above and below, with alpha processing on since the last drawRGB argument is
                // true.
                graphics.drawRGB(overlayPixels, 0, width, cx - radius, cy, radius * 2, 1, true);
                while (px < py) {
                    if (error >= 0) {
                        graphics.drawRGB(overlayPixels, 0, width, cx - px, cy + py, px * 2, 1, true);
                        graphics.drawRGB(overlayPixels, 0, width, cx - px, cy - py, px * 2, 1, true);
                        py--;
                        stepY += 2;
                        error += stepY;
                    }
                    px++;
                    stepX += 2;
                    error += stepX;
                    graphics.drawRGB(overlayPixels, 0, width, cx - py, cy + px, py * 2, 1, true);
                    graphics.drawRGB(overlayPixels, 0, width, cx - py, cy - px, py * 2, 1, true);
                }
            }
        }
    }

    /**
     * The mode argument is not read; the canvas always returns to mode 1. Only a full reset moves
     * home and cursor to the view centre, for example 120 and 160 in a 240 by 320 view.
     */
    public final void reset(int mode, boolean fullReset) {
        if (fullReset) {
            homeX = cursorX = viewWidth >> 1;
            homeY = cursorY = viewHeight >> 1;
        }

        this.mode = 1;

        cursorVisible = true;
        markersVisible = true;
    }

    /**
     * Returns -1 when the cursor reaches or passes the view border, 1 when it moves into the edge
     * margin toward that edge, else 0. It also updates the selection, repaints and stops locating.
     * The scroll and refresh arguments are not read.
     */
    private int moveCursor(int dx, int dy, boolean scroll, boolean refresh) {
        int status = 0;
        boolean changed = false;

        int lx = cursorX;
        int ly = cursorY;

        // steps too small to scale are applied unscaled
        int scaledX = (dx * ScreenMetrics.referenceWidth) / 100;
        // Steps are percentages of referenceWidth: dx 5 with a referenceWidth of 240 becomes 12,
        // while dx 1 with 50 scales to 0 and stays 1.
        dx = (scaledX != 0 ? scaledX : dx);
        int scaledY = (dy * ScreenMetrics.referenceWidth) / 100;
        dy = (scaledY != 0 ? scaledY : dy);

        cursorX += dx;
        cursorY += dy;

        // The border test uses <= and >=, so position 0 or viewWidth already counts as out.
        // Example: viewWidth 240, margin 24, cursor moving left to 20 gives status 1; the vertical
        // check can overwrite the horizontal result with the same value.
        if (cursorX <= 0 || cursorX >= viewWidth || cursorY <= 0 || cursorY >= viewHeight) {
            status = -1;
        } else {
            if ((dx < 0) && (cursorX < MapCanvas.edgeMargin)) {
                status = 1;
            } else if ((dx > 0) && (cursorX > viewWidth - MapCanvas.edgeMargin)) {
                status = 1;
            }
            if (dy < 0 && cursorY < MapCanvas.edgeMargin) {
                status = 1;
            } else if (dy > 0 && cursorY > viewHeight - MapCanvas.edgeMargin) {
                status = 1;
            }
        }

        // In cursor mode a selection is dropped when the cursor leaves the view or moves more than
        // snapRadius from it on either axis; a dropped pin (kind 4) is hidden too. With no
        // selection a new one is searched at the cursor and its label shown.
        if (mode == 1) {
            boolean deselect = false;
            if (selectedMarker != null) {
                if (status < 0) {
                    deselect = true;
                } else {
                    int distX = selectedMarker.x - cursorX;
                    distX = distX < 0 ? -distX : distX;
                    int distY = selectedMarker.y - cursorY;
                    distY = distY < 0 ? -distY : distY;
                    if (distX > snapRadius || distY > snapRadius) {
                        deselect = true;
                    }
                }
                if (deselect) {
                    if (selectedMarker.kind == 4) {
                        selectedMarker.state = 0;
                    }
                    selectedMarker = null;
                    changed = true;
                }
            }
            if (selectedMarker == null) {
                if (status >= 0) {
                    selectedMarker = findMarkerAt(cursorX, cursorY, snapRadius);
                    showLabel(selectedMarker, 1);
                    if (selectedMarker != null) {
                        changed = true;
                    }
                }
            }
        } else {
            // Outside cursor mode every move repaints fully, and panning mode hides markers and
            // cursor until refreshMap shows them again.
            changed = true;
            if (mode == 2) {
                markersVisible = false;
                cursorVisible = false;
            }
        }

        if (status >= 0) {
            if (changed) {
                refreshCursor();
            } else {
                // When nothing else changed only the union of the old and new cursor boxes is
                // repainted, each widened by marker size, gap and 2 pixels; a move from 100 to 110
                // with size 21 and gap 7 repaints 70 to 140.
                int fx, fy, tx, ty;

                if (cursorX >= lx) {
                    tx = cursorX + (MapCanvas.markerSize + MapCanvas.markerGap + 2);
                    fx = lx - (MapCanvas.markerSize + MapCanvas.markerGap + 2);
                } else {
                    tx = lx + (MapCanvas.markerSize + MapCanvas.markerGap + 2);
                    fx = cursorX - (MapCanvas.markerSize + MapCanvas.markerGap + 2);
                }
                if (cursorY >= ly) {
                    ty = cursorY + (MapCanvas.markerSize + MapCanvas.markerGap + 2);
                    fy = ly - (MapCanvas.markerSize + MapCanvas.markerGap + 2);
                } else {
                    ty = ly + (MapCanvas.markerSize + MapCanvas.markerGap + 2);
                    fy = cursorY - (MapCanvas.markerSize + MapCanvas.markerGap + 2);
                }

                int x = fx + originX;
                int resizeWidth = tx + originX;

                repaintArea(x, fy + originY, resizeWidth - x, ty + originY - (fy + originY));
            }
        }

        setLocating(false);

        return status;
    }

    /**
     * Reloads points of interest and the map image, then projects markers, reselects at the home
     * position and relayouts. On a null image or any throwable the previous image is kept, so the
     * view never goes blank from a failed load; a failure also clears the busy state and shows a
     * message.
     */
    public final void refreshMap(boolean changed) {
        markersVisible = true;
        cursorVisible = true;

        cursorX = homeX;
        cursorY = homeY;

        Image oldMapImage = mapImage;

        // Points of interest are rebuilt before the image load so projectMarkers, which only runs
        // after a successful load, works on the new set.
        loadPois();

        mapModel.needsRedraw = false;

        // Hides the pin; it is recreated at the cursor only when a command needs a selection.
        fixedMarkers[4].state = 0;

        try {
            mapImage = mapModel.loadMapImage();

            // A busy canvas was waiting for this load, so the wait ends here and a full repaint is
            // forced.
            if (isRefreshing()) {
                setBusy(false);
                changed = true;
            }

            if (mapImage != null) {
                projectMarkers();

                selectedMarker = findMarkerAt(cursorX, cursorY, snapRadius);

                redraw();

                onStateChanged();

                super.relayout();
            } else {
                mapImage = oldMapImage;
            }

            showLabel(selectedMarker, 1);

            searching = false;
            // Resets the locate bookkeeping: updateMarkers skips its next cycle and measures the
            // zoom-over from this load time.
            firstFix = true;
            lastLocateTime = System.currentTimeMillis();

            if (changed) {
                refreshCursor();
            }
            return;
        } catch (Throwable e) {
            setBusy(false);
            mapImage = oldMapImage;
            mapModel.showMessage(StringTable.format(8, "<app_name>", ServerParams.appName), 0);
            return;
        }
    }

    /**
     * Must run after the projector reflects the new image. Route and point-of-interest sprites are
     * projected from their item's latitude and longitude, the origin sprite is rebuilt, the
     * overlay is enabled only when the session reports usable position info, and fixed sprites
     * still shown are projected or hidden when they lack an item.
     */
    private void projectMarkers() {
        int count = (routeMarkers == null ? 0 : routeMarkers.length);
        for (int i = 0; i < count; i++) {
            MapSprite sprite = routeMarkers[i];
            if (sprite.state != 0) {
                DisplayItem action = sprite.action;
                projector.project(action.latitude, action.longitude, 0);
                sprite.x = (short) projector.screenX;
                sprite.y = (short) projector.screenY;
            }
        }

        count = (poiMarkers == null ? 0 : poiMarkers.length);
        for (int i = 0; i < count; i++) {
            MapSprite sprite = poiMarkers[i];
            if (sprite.state != 0) {
                DisplayItem action = sprite.action;
                projector.project(action.latitude, action.longitude, 0);
                sprite.x = (short) projector.screenX;
                sprite.y = (short) projector.screenY;
            }
        }

        MapSprite origin = fixedMarkers[0];
        origin.state = 0;
        origin.action = mapModel.getOriginContext();
        if (origin.action != null) {
            // Origin kinds 13 and 15 show the item's icon or a 10 by 10 box when it has none; kind
            // 16 and other kinds keep the sprite hidden.
            switch (origin.action.kind) {
                case 13:
                case 15: {
                    Image image;
                    if (origin.action.kind == 13) {
                        image = origin.action.getIcon(true);
                    } else if (origin.action.kind == 15) {
                        image = origin.action.getIcon(true);
                    } else {
                        image = null;
                    }
                    origin.icon = image;
                    if (image == null) {
                        origin.width = 10;
                        origin.height = 10;
                    } else {
                        origin.width = (short) image.getWidth();
                        origin.height = (short) image.getHeight();
                    }
                    origin.state = 1;
                    break;
                }
                case 16:
                    origin.state = 0;
                    break;
                default:
                    break;
            }
        }

        // The overlay needs all three conditions: the query result other than 1, the cursor option
        // on and valid session info; its info is copied into cursorState for paintMarkers.
        hasOverlay = false;
        GpsFix status = new GpsFix();
        ((Engine) engine).session.refreshWithin(status, 60);
        if (status.count != 1 && Defaults.cursorEnabled && ((Engine) engine).session.sessionInfo.isValid()) {
            cursorState.update(((Engine) engine).session.sessionInfo);
            hasOverlay = true;
        }

        for (int i = 0; i < fixedMarkers.length; i++) {
            MapSprite sprite = fixedMarkers[i];
            if (sprite.state != 0) {
                // A shown fixed sprite without an item is hidden rather than projected, since it
                // has no coordinates.
                if (sprite.action == null) {
                    sprite.state = 0;
                } else {
                    projector.project(sprite.action.latitude, sprite.action.longitude, 0);
                    sprite.x = (short) projector.screenX;
                    sprite.y = (short) projector.screenY;
                }
            }
        }
    }

    protected void onMapChanged(boolean clear) {
    }

    protected void onStateChanged() {
    }

    /**
     * Only code 2 acts: in zoom mode it commits the slider, otherwise it opens details for the
     * selection or a pin at the cursor.
     */
    public final void handleCommand(int code) {
        dispatcher.clear();

        if (code == 2) {
            if (mode == 3) {
                commitZoom();
                return;
            }
            selectMarker();
        }
    }

    /**
     * On press the cursor moves up by the scaled step; if it stays in view command 65536 is posted
     * so consumeKey keeps moving it up in fine steps, and if it left the view the map pans
     * instead. In zoom mode the same key steps the slider.
     */
    protected final void handleLeftKey(int soft) {
        dispatcher.clear();

        if (soft == 1) {
            if (mode == 3) {
                zoomStep(true);
            } else {
                int result = moveCursor(0, -ServerParams.maxPlayers, true, true);
                if (result >= 0) {
                    dispatcher.setRepeat(200, 2);
                    dispatcher.post(65536, 200, 0);
                } else {
                    returnToCenter(true);
                }
            }
        } else {
            if (mode == 3) {
                showZoomHint();
            }
        }
    }

    /**
     * Mirror of handleLeftKey: the cursor moves down, repeat command 196608, and the slider steps
     * the other way in zoom mode.
     */
    protected final void handleRightKey(int soft) {
        dispatcher.clear();

        if (soft == 1) {
            if (mode == 3) {
                zoomStep(false);
            } else {
                int result = moveCursor(0, ServerParams.maxPlayers, true, true);
                if (result >= 0) {
                    dispatcher.setRepeat(200, 2);
                    dispatcher.post(196608, 200, 0);
                } else {
                    returnToCenter(true);
                }
            }
        } else {
            if (mode == 3) {
                showZoomHint();
            }
        }
    }

    /**
     * Moves the cursor left with repeat command 131072; the key does nothing in zoom mode.
     */
    protected final void handleDownKey(int soft) {
        dispatcher.clear();

        if (soft == 1) {
            if (mode != 3) {
                int result = moveCursor(-ServerParams.maxPlayers, 0, true, true);
                if (result >= 0) {
                    dispatcher.setRepeat(200, 2);
                    dispatcher.post(131072, 200, 0);
                } else {
                    returnToCenter(true);
                }
            }
        }
    }

    /**
     * Moves the cursor right with repeat command 262144; the key does nothing in zoom mode.
     */
    protected final void handleUpKey(int soft) {
        dispatcher.clear();

        if (soft == 1) {
            if (mode != 3) {
                int result = moveCursor(ServerParams.maxPlayers, 0, true, true);
                if (result >= 0) {
                    dispatcher.setRepeat(200, 2);
                    dispatcher.post(262144, 200, 0);
                } else {
                    returnToCenter(true);
                }
            }
        }
    }

    /**
     * Handles the repeated commands posted by the key handlers. In zoom mode 65536 and 196608 step
     * the slider and 131072 and 262144 are refused; otherwise each code moves the cursor by
     * edgeStepFine. A return of -1 is given when the slider cannot move or the cursor left the
     * view and the map was panned.
     */
    public final int consumeKey(int command) {
        int status = 0;

        if (mode == 3) {
            switch (command) {
                case 65536:
                case 196608:
                    if (zoomSlider.moveSelection(command == 65536)) {
                        refreshCursor();
                    } else {
                        status = -1;
                    }
                    break;
                case 131072:
                case 262144:
                    status = -1;
                    break;
                default:
                    break;
            }
        } else {
            int deltaX = 0;
            int deltaY = 0;

            switch (command) {
                case 65536:
                    deltaY = -MapCanvas.edgeStepFine;
                    break;
                case 131072:
                    deltaX = -MapCanvas.edgeStepFine;
                    break;
                case 196608:
                    deltaY = MapCanvas.edgeStepFine;
                    break;
                case 262144:
                    deltaX = MapCanvas.edgeStepFine;
                    break;
                default:
                    break;
            }

            // A result of 1 means the cursor is in the edge margin, and the repeat is switched to
            // the 50, 1 setting; 0 keeps the current repeat.
            int result = moveCursor(deltaX, deltaY, true, true);
            if (result < 0) {
                status = -1;
                returnToCenter(true);
            } else if (result > 0) {
                dispatcher.setRepeat(50, 1);
            }
        }

        return status;
    }

    /**
     * Always returns -1; with touch a back press in zoom mode first commits the chosen zoom.
     */
    public final int onBack() {
        if (touchEnabled && mode == 3) {
            commitZoom();
        }
        return -1;
    }

    /**
     * Commands: 0 opens the zoom slider, 1 checks for a point at the view centre, 2 shows info, 3
     * starts locating, 4 opens the selection, 5 removes it, 6 drops route sprites, 7 and 8 zoom
     * when hints are on. Only 0, unknown codes and case 1 when it finds a point lead to a
     * relayout.
     */
    public final void runCommand(int operation) {
        boolean changed = false;

        switch (operation) {
            // Case 0 has no break, so it continues into default and sets changed, which triggers
            // the relayout below.
            case 0:
                enterZoomMode(0);
                showZoomHint();
            default:
                changed = true;
                break;
            case 1:
                changed = hasPoiAtCenter();
                break;
            case 2:
                showInfo();
                break;
            case 3:
                setLocating(true);
                break;
            // ensureCursorMarker guarantees a selection, so selectedMarker is not null below; a
            // pin gets the fixed text from string 252 instead of the item's own label.
            case 4:
                ensureCursorMarker();
                if (selectedMarker.kind != 4) {
                    mapModel.open(selectedMarker.action, selectedMarker.action.getLabel(true));
                    break;
                }
                mapModel.open(selectedMarker.action, StringTable.get(252));
                break;
            case 5:
                ensureCursorMarker();

                DisplayItem action = selectedMarker.action;
                mapModel.remove(action);
                break;
            case 6:
                routeMarkers = null;
                onMapChanged(true);
                break;
            case 7:
                if (Defaults.hintsEnabled) {
                    mapModel.zoomIn();
                }
                break;
            case 8:
                if (Defaults.hintsEnabled) {
                    mapModel.zoomOut();
                }
                break;
        }

        if (changed) {
            onStateChanged();
            super.relayout();
        }
    }

    /**
     * Falls back to the pin placed at the cursor when nothing is selected, and asks the sprite to
     * resolve its item against the view size when it has none.
     */
    private final void ensureCursorMarker() {
        if (selectedMarker == null) {
            selectedMarker = fixedMarkers[4];
            selectedMarker.setPosition(cursorX, cursorY, false);
        }

        if (selectedMarker.action == null) {
            selectedMarker.hitAction(viewWidth, viewHeight);
        }
    }

    /**
     * Only an existing selection is copied to the clipboard, before the pin fallback is applied.
     * When even the pin yields no item a message is shown and nothing is submitted.
     */
    public final void showInfo() {
        if (selectedMarker != null) {
            Clipboard.copy(selectedMarker.action);
        }
        ensureCursorMarker();

        DisplayItem action = selectedMarker.action;
        if (action == null) {
            mapModel.showMessage(StringTable.get(92), 0);
            return;
        }
        action.text = StringTable.get(252);
        mapModel.submit(action);
    }

    /**
     * Tests the view centre, not the cursor, which differs from the centre while the cursor is
     * moved.
     */
    public final boolean hasPoiAtCenter() {
        int x = viewWidth >> 1;
        int y = viewHeight >> 1;
        return mapModel.hasPoiAt(x, y);
    }

    /**
     * Same fallback as ensureCursorMarker, then chooses what to show: kind 0 uses the item's icon,
     * kinds 1 and 2 their own titles, kind 99 sprites keep their icon with no title, other kinds
     * the string 252 title. It stops locating and always returns false.
     */
    public final boolean selectMarker() {
        if (selectedMarker == null) {
            selectedMarker = fixedMarkers[4];
            selectedMarker.setPosition(cursorX, cursorY, false);
        }

        if (selectedMarker.action == null) {
            selectedMarker.hitAction(viewWidth, viewHeight);
        }

        String title = null;
        Image icon = selectedMarker.icon;

        switch (selectedMarker.kind) {
            case 0:
                icon = selectedMarker.action.getIcon(true);
                break;
            case 1:
            case 2:
                title = StringTable.get(selectedMarker.kind == 1 ? 247 : 248);
                break;
            case 99:
                break;
            default:
                title = StringTable.get(252);
                break;
        }

        setLocating(false);

        mapModel.openDetails(selectedMarker.action, icon, title);

        return false;
    }

    /**
     * Consumes the model's pending mode once by clearing it. 0 only resets, 1 and 4 drop all
     * markers, 2 rebuilds route sprites from the model's items, 3 recenters on the cursor with the
     * model's zoom offset. Locating is then turned on only for 4 and off otherwise.
     */
    public void onModelChanged() {
        int mode = mapModel.pendingMode;
        mapModel.pendingMode = 0;

        switch (mode) {
            case 0:
                reset(1, true);
                break;
            case 1:
            case 4:
                routeMarkers = null;
                poiMarkers = null;
                for (int i = 0; i < fixedMarkers.length; ++i) {
                    fixedMarkers[i].state = 0;
                }
                reset(1, true);
                onMapChanged(false);
                break;
            case 2: {
                markersVisible = true;
                cursorVisible = true;

                Image icon;
                DisplayItem[] items = mapModel.items;
                int count = mapModel.count;
                // The model's count is clamped to the array length so the loop cannot read past
                // the items.
                if (count > items.length) {
                    count = items.length;
                }

                routeMarkers = null;
                if (count > 0) {
                    routeMarkers = new MapSprite[count];
                    for (int i = 0; i < count; ++i) {
                        icon = items[i].getIcon(true);
                        routeMarkers[i] = new MapSprite(this, 99);
                        routeMarkers[i].setIcon(i, icon, items[i], false);
                    }
                }

                onMapChanged(true);
                break;
            }
            case 3:
                moveToTarget(-1, -1, true, mapModel.getZoom() + mapModel.offsetStep);
                break;
            default:
                break;
        }

        searching = false;
        firstFix = true;
        setLocating(mode == 4);
    }

    /**
     * Also drops the image, so paintItems stops after the header line until refreshMap loads a new
     * one.
     */
    public final void clearMarkers() {
        for (int i = 0; i < fixedMarkers.length; ++i) {
            fixedMarkers[i].state = 0;
            fixedMarkers[i].action = null;
        }

        mapImage = null;
        routeMarkers = null;
        poiMarkers = null;

        mapModel.setEnabled(true);
    }

    /**
     * Always resets to cursor mode. A pending action of -1 with something pending shows a message
     * instead of refreshing; otherwise stale points of interest are reloaded first when the model
     * asks for a redraw.
     */
    public final void onResume() {
        boolean changed = true;

        reset(1, true);

        switch (mapModel.pendingAction) {
            case -1:
                if (mapModel.getPending() != null) {
                    mapModel.showMessage((String) null, 0);
                    changed = false;
                }
                break;
            default:
                break;
        }

        if (changed) {
            if (mapModel.needsRedraw) {
                loadPois();
                mapModel.needsRedraw = false;
            }

            onMapChanged(true);
        }
    }

    /**
     * State 0 writes the model's hint, or string 203 when it has none, into the status label and
     * clears the title. Any other state writes the selection's label into the hint label, or
     * clears it when nothing fitting is selected. Text is wrapped to the canvas width minus 2.
     */
    public final void showLabel(MapSprite selected, int state) {
        TextLayout label;
        String text = null;

        if (state == 0) {
            label = statusLabel;
            titleLabel.setText((String) null);

            text = mapModel.getHint();
            if (text == null) {
                text = StringTable.get(203);
            }
        } else {
            label = hintLabel;

            // Kinds above 6 are the route and point-of-interest sprites (kind 99); only their
            // items of kind 13 or 15 give a label, and the label timer is restarted for them.
            if (selected != null && selected.kind > 6) {
                if (selected.action != null && (selected.action.kind == 13 || selected.action.kind == 15)) {
                    text = selected.action.getLabel(true);
                }

                TaskScheduler.cancel(locateHandler);
                TaskScheduler.submit(locateHandler, this, 5000);
            }
        }

        label.setText(text);
        if (text != null) {
            int textWidth = width - 2;
            Layout.wrap(label, ServerParams.quinaryBuffer, 1, textWidth);
        }
    }

    /**
     * Pans the model so the target becomes the view centre at the given zoom, and puts home and
     * cursor back on that centre. A result of 1 hides the cursor and marks the canvas busy until
     * refreshMap, and -1 shows a message.
     */
    private int moveToTarget(int x, int y, boolean refresh, int zoom) {
        // A negative coordinate means no target: the cursor is used, and the view centre when the
        // cursor is negative too.
        if (x < 0 || y < 0) {
            x = cursorX;
            y = cursorY;
        }

        if (x < 0 || y < 0) {
            x = viewWidth >> 1;
            y = viewHeight >> 1;
        }

        // The target becomes an offset from the centre: in a 240 wide view x 200 gives 120 - 200 =
        // -80.
        x = (viewWidth >> 1) - x;
        y = (viewHeight >> 1) - y;

        int result = mapModel.panTo(zoom, x, y);

        homeX = cursorX = viewWidth >> 1;
        homeY = cursorY = viewHeight >> 1;

        if (result == 1) {
            cursorVisible = false;
            showPrompt(this, defaultLabel, null, 0);
        } else if (result == -1) {
            mapModel.showMessage((String) null, 0);
        }

        return result;
    }

    /**
     * Pans by the cursor's distance from home once it reaches scrollThreshold, otherwise just
     * snaps the cursor back. Result 1 hides markers and cursor and marks the canvas busy; 0 and -1
     * return the cursor to home, and -1 also shows a message.
     */
    public final int returnToCenter(boolean center) {
        int result;
        int deltaX = (cursorX > homeX ? cursorX - homeX : homeX - cursorX);
        int deltaY = (cursorY > homeY ? cursorY - homeY : homeY - cursorY);

        result = 0;

        if (deltaX >= MapCanvas.scrollThreshold || deltaY >= MapCanvas.scrollThreshold) {
            if (center) {
                // With center set the offset is reversed and the cursor mirrored through home:
                // home 160 and cursor 0 give deltaY 160 and cursor 320, while without center
                // deltaY is -160.
                deltaX = homeX - cursorX;
                deltaY = homeY - cursorY;
                cursorX = homeX + deltaX;
                cursorY = homeY + deltaY;
            } else {
                deltaX = cursorX - homeX;
                deltaY = cursorY - homeY;
            }

            result = mapModel.pan(7, deltaX, deltaY);
        }

        if (result == 1) {
            markersVisible = false;
            cursorVisible = false;
            showPrompt(this, defaultLabel, null, 0);
        } else {
            cursorX = homeX;
            cursorY = homeY;

            if (result == -1) {
                mapModel.showMessage((String) null, 0);
            }
        }

        setLocating(false);

        return result;
    }

    /**
     * Does nothing when already zooming. The slider starts on the model's zoom, and lastSelected
     * records it so commitZoom can tell whether anything changed. With touch the opening key
     * starts an auto-repeat toward the matching bound unless the slider is already there.
     */
    public void enterZoomMode(int code) {
        if (mode != 3) {
            zoomSlider.visible = true;
            zoomSlider.selected = zoomSlider.model.getZoom();
            zoomSlider.lastSelected = zoomSlider.selected;

            mode = 3;

            onStateChanged();
            relayout();

            if (touchEnabled) {
                switch (code) {
                    case '#':
                        if (zoomSlider.selected > 0) {
                            dispatcher.setRepeat(150, 1);
                            dispatcher.post(65536, 400, 150);
                        }
                        break;
                    case '*':
                        if (zoomSlider.selected < 13) {
                            dispatcher.setRepeat(150, 1);
                            dispatcher.post(196608, 400, 150);
                        }
                        break;
                    default:
                        break;
                }
            }

            refreshCursor();
        }
    }

    /**
     * On a successful step the same repeat command is posted again after 150, so holding the key
     * keeps zooming; at a bound nothing is posted and false is returned.
     */
    private boolean zoomStep(boolean zoomIn) {
        boolean handled = true;

        if (zoomSlider.moveSelection(zoomIn)) {
            refreshCursor();

            int soft = (zoomIn ? 65536 : 196608);
            dispatcher.post(soft, 150, 150);
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Posts the hint command 327681 with 2000 for both times, only while the slider is shown.
     */
    private void showZoomHint() {
        if (mode == 3) {
            dispatcher.post(327681, 2000, 2000);
        }
    }

    /**
     * Leaves zoom mode without panning; the slider's selection is reset and the view relayouted.
     */
    public void exitZoomMode() {
        if (mode == 3) {
            zoomSlider.reset();

            mode = 1;

            onStateChanged();
            relayout();
            refreshCursor();
        }
    }

    /**
     * Only a changed selection moves the map: the slider is closed first, then moveToTarget
     * applies the new zoom around the own-position marker while locating, or around the cursor
     * since -1 means no target.
     */
    public void commitZoom() {
        if (mode == 3) {
            boolean changed = zoomSlider.lastSelected != zoomSlider.selected;

            if (changed) {
                short panX = -1;
                short panY = -1;
                int zoom = zoomSlider.selected;

                if (locating) {
                    panX = fixedMarkers[3].x;
                    panY = fixedMarkers[3].y;
                }

                exitZoomMode();
                moveToTarget(panX, panY, true, zoom);
                return;
            }
            exitZoomMode();
        }
    }

    /**
     * Called repeatedly while the map is shown; it does nothing while a load is pending. It moves
     * the own-position marker to the model's latest projection, recenters or re-locates when
     * locating and the marker leaves the middle of the view, and repaints only the area the marker
     * covered before and after.
     */
    public final void updateMarkers() {
        if (isRefreshing()) {
            return;
        }

        MapSprite gpsMarker = fixedMarkers[3];

        int locateStatus = mapModel.updateLocation(projector);
        // Same combined emulator, sound and SMS test as setLocating; when it holds, recentering is
        // skipped and the marker is kept hidden.
        boolean keepOnScreen = (((Engine) engine).platform.emulator && AppSettings.useSound && Defaults.supportsSms);

        if (locating && !keepOnScreen) {
            // Locating stops after a status of -1, or a status of 0 more than 30 seconds after the
            // session's server timestamp.
            if ((locateStatus == 0 && System.currentTimeMillis() - ((Engine) engine).session.serverStamp.timestamp > 30000L) || locateStatus == -1) {
                setLocating(false);
            } else {
                if (!searching) {
                    // skip the first cycle after a refresh
                    if (firstFix) {
                        firstFix = false;
                    } else {
                        // The marker must stay inside the middle 60 percent of each axis: in a 240
                        // wide view x must be between 48 and 192, or status -2 forces a recenter.
                        int validX = viewWidth * 20 / 100;
                        int validY = viewHeight * 20 / 100;

                        if (gpsMarker.x < validX || gpsMarker.x > viewWidth - validX || gpsMarker.y < validY || gpsMarker.y > viewHeight - validY || locateStatus == -2) {
                            // Recentering uses only the marker position from the previous cycle,
                            // since the marker is moved to the new projection further down.
                            long timeSinceLocate = System.currentTimeMillis() - lastLocateTime;

                            if (timeSinceLocate < 10000L) {
                                // the sooner the marker leaves the view, the further to zoom
                                int zoomOver = 0;
                                // Each doubling of the elapsed time until it reaches 10000 adds
                                // one zoom step: 3000 becomes 6000 then 12000, giving 2, and 1000
                                // gives 4.
                                while (timeSinceLocate < 10000L) {
                                    ++zoomOver;
                                    timeSinceLocate <<= 1;
                                }

                                int currentZoom = mapModel.getZoom();
                                // The sum is capped at 12 by setting zoomOver to 13 - zoom - 1; at
                                // zoom 11 a zoomOver of 3 becomes 1.
                                if (currentZoom + zoomOver >= 13) {
                                    zoomOver = 13 - currentZoom - 1;
                                }
                                redraw();
                                moveToTarget(gpsMarker.x, gpsMarker.y, true, currentZoom + zoomOver);
                            } else {
                                mapModel.requestLocate();
                            }
                            // searching blocks further recenters until refreshMap or
                            // onModelChanged clears it.
                            searching = true;
                        }
                    }
                }
            }
        }

        // A negative status hides the marker, repainting the whole canvas only when it was shown.
        if (locateStatus < 0) {
            if (gpsMarker.state != 0) {
                refreshCursor();
            }
            gpsMarker.state = 0;
            return;
        }

        int minX, minY, maxX, maxY;

        // Box of the marker at its old position, taken before it moves, covering width + 2 by
        // twice the height + 4 above and around its point.
        minX = gpsMarker.x - (gpsMarker.width >> 1) - 1;
        maxX = minX + gpsMarker.width + 2;
        minY = gpsMarker.y - gpsMarker.height - 2;
        maxY = minY + (gpsMarker.height << 1) + 4;

        gpsMarker.x = (short) projector.screenX;
        gpsMarker.y = (short) projector.screenY;

        // The marker stays shown while within half its mean side outside the canvas. State 1 is
        // set for a positive status, state 2 for 0, and the old box is grown to include the new
        // one.
        int refreshMargin = (gpsMarker.width + gpsMarker.height) >> 1;
        if ((gpsMarker.x >= -refreshMargin) && (gpsMarker.x <= width + refreshMargin) && (gpsMarker.y >= -refreshMargin) && (gpsMarker.y <= height + refreshMargin)) {
            gpsMarker.state = (locateStatus > 0 ? (byte) 1 : (byte) 2);

            if (gpsMarker.x - (gpsMarker.width >> 1) - 1 < minX) {
                minX = gpsMarker.x - (gpsMarker.width >> 1) - 1;
            }

            if (gpsMarker.x - (gpsMarker.width >> 1) - 1 + (gpsMarker.width + 2) > maxX) {
                maxX = gpsMarker.x - (gpsMarker.width >> 1) - 1 + (gpsMarker.width + 2);
            }

            if (gpsMarker.y - gpsMarker.height - 2 < minY) {
                minY = gpsMarker.y - gpsMarker.height - 2;
            }

            if (gpsMarker.y - gpsMarker.height - 2 + ((gpsMarker.height << 1) + 4) > maxY) {
                maxY = gpsMarker.y - gpsMarker.height - 2 + ((gpsMarker.height << 1) + 4);
            }
        } else {
            gpsMarker.state = 0;
        }

        if (keepOnScreen) {
            gpsMarker.state = 0;
            return;
        }

        // An empty box means nothing to repaint.
        if (maxX > minX && maxY > minY) {
            repaintArea(originX + minX, originY + minY, maxX - minX, maxY - minY);
        }
    }

    /**
     * Drops and rebuilds all point-of-interest sprites from the model's contexts, each of kind 99
     * with its index, icon and item; they stay unprojected until projectMarkers runs.
     */
    private void loadPois() {
        poiMarkers = null;

        PoiItem[] items = mapModel.getContexts();
        int count = (items != null ? items.length : 0);

        if (count > 0) {
            poiMarkers = new MapSprite[count];

            for (int i = 0; i < count; ++i) {
                Image icon = items[i].getIcon(true);

                poiMarkers[i] = new MapSprite(this, 99);
                poiMarkers[i].setIcon(i, icon, items[i], false);
            }
        }
    }

    /**
     * Clears the model, returns to cursor mode, stops locating and notifies the subclass before
     * the engine is reset; the clear argument is not read.
     */
    public final void resetMap(boolean clear) {
        mapModel.clearAll();

        reset(1, true);
        setLocating(false);
        onMapChanged(true);

        engine.reset();
    }

    /**
     * Returns the first shown sprite whose area contains the point within the radius, searching
     * route sprites, then points of interest, then fixed sprites other than kinds 3 and 5; returns
     * null when none match.
     */
    public final MapSprite findMarkerAt(int x, int y, int radius) {
        MapSprite result = null;

        int markerCount = (routeMarkers == null ? 0 : routeMarkers.length);
        for (int i = 0; i < markerCount; ++i) {
            MapSprite action = routeMarkers[i];
            if (action.state == 0) {
                continue;
            }
            if (action.containsPoint(x, y, radius)) {
                result = action;
                break;
            }
        }

        if (result == null) {
            markerCount = (poiMarkers == null ? 0 : poiMarkers.length);
            for (int i = 0; i < markerCount; ++i) {
                MapSprite action = poiMarkers[i];
                if (action.state == 0) {
                    continue;
                }
                if (action.containsPoint(x, y, radius)) {
                    result = action;
                    break;
                }
            }
        }

        if (result == null) {
            for (int i = 0; i < fixedMarkers.length; ++i) {
                MapSprite action = fixedMarkers[i];

                // the position and maneuver markers cannot be selected
                if (action.state == 0 || action.kind == 3 ||
                        action.kind == 5) {

                    continue;
                }

                if (action.containsPoint(x, y, radius)) {
                    return action;
                }
            }
        }

        return result;
    }

    /**
     * Clears the hint label set by showLabel and repaints; the false return is passed back to the
     * caller.
     */
    public boolean onTimer(int timerId) {
        showLabel(null, 1);
        refreshCursor();
        return false;
    }

    /**
     * Turning locating on always sends a locate request, even when the status query drops the flag
     * again at once, and a request result of 1 marks the canvas busy. Turning it off only clears
     * the flag.
     */
    public final void setLocating(boolean locate) {
        if (locating == locate) {
            return;
        }

        locating = locate;

        if (locating) {
            GpsFix status = new GpsFix();
            ((Engine) engine).session.refreshWithin(status, 60);

            // Locating is dropped at once when the location query does not report state 1, or in
            // the emulator, sound and SMS state. A locate request is still sent either way.
            if (status.count != 1 || (((Engine) engine).platform.emulator && AppSettings.useSound && Defaults.supportsSms)) {
                locating = false;
            }

            int result = mapModel.requestLocate();
            if (result == 1) {
                showPrompt(this, defaultLabel, null, -1);
            }
        }
    }

    /**
     * Hides markers and marks the canvas busy; refreshMap shows the markers again.
     */
    public final void showMapNotice() {
        markersVisible = false;
        showPrompt(this, defaultLabel, null, 0);
    }

    /**
     * Empty hooks for subclasses; pointer coordinates arrive relative to the widget's left and
     * top.
     */
    protected void onPointerPressed(BaseWidget view, int x, int y) {
    }

    protected void onPointerDragged(BaseWidget view, int x, int y) {
    }

    protected void onPointerReleased(BaseWidget view, int x, int y) {
    }

    protected void onPointerCancel(BaseWidget view) {
    }

    // The other versions' list base members the map uses: its menu commands go to the soft-key
    // bar's menu, its pointer widget gets the touches, a prompt marks the map busy until it loads.
    public static final int headerOffset = 2;
    protected Item currentItem;
    private java.util.Vector menu = new java.util.Vector();
    private BaseWidget pointerArea;
    private java.util.Vector widgets = new java.util.Vector();
    private boolean busy;

    /**
     * The last widget added becomes the default pointer target until pointerPressed finds another.
     */
    protected final void addItem(BaseWidget widget) {
        pointerArea = widget;
        widgets.addElement(widget);
    }

    protected final void addItem(Item item) {
        menu.addElement(item);
    }

    public final void clearItems() {
        menu.removeAllElements();
    }

    /**
     * Only the canvas currently shown as gameScreen pushes its menu items to the soft-key bar; the
     * mode argument is not read.
     */
    protected final void setSoftKeys(int mode) {
        if (mainCanvas.gameScreen != this) return;
        Item[] items = new Item[menu.size()];
        menu.copyInto(items);
        mainCanvas.updateSelection(items.length, items, null, null);
    }

    final int indexOfItem(Item item) {
        return mainCanvas.indexOfItem(item);
    }

    public void onItemSelected(Item item) {
        onMenuItem(item);
    }

    public void onMenuItem(Item item) {
    }

    public void onShow() {
        setSoftKeys(0);
        onResume();
    }

    /**
     * Only marks the canvas busy; the text, icon and timeout are not read. The busy flag is what
     * makes refreshMap end the wait and updateMarkers pause.
     */
    final void showPrompt(MapCanvas owner, String text, Image icon, int timeout) {
        setBusy(true);
    }

    final void setBusy(boolean on) {
        busy = on;
        ((Engine) engine).setProgressVisible(on);
    }

    final boolean isRefreshing() {
        return busy;
    }

    /**
     * Both methods repaint the whole canvas rather than a partial area.
     */
    final void refreshCursor() {
        repaintArea(0, 0, width, height);
    }

    final void redraw() {
        repaintArea(0, 0, width, height);
    }

    /**
     * Picks the topmost shown widget under the point by scanning from the last added. When none
     * contains it the previous target is kept and tested again, and a hit marks the press active
     * with pointerIndex 0.
     */
    protected final void pointerPressed(int x, int y) {
        for (int i = widgets.size() - 1; i >= 0; i--) if (!((BaseWidget) widgets.elementAt(i)).hidden && ((BaseWidget) widgets.elementAt(i)).contains(x, y)) { pointerArea = (BaseWidget) widgets.elementAt(i); break; }
        if (pointerArea != null && pointerArea.contains(x, y)) {
            pointerArea.pointerIndex = 0;
            onPointerPressed(pointerArea, x - pointerArea.left, y - pointerArea.top);
        }
    }

    /**
     * Drags and releases reach the subclass only while a press on the same widget is active.
     */
    protected final void pointerDragged(int x, int y) {
        if (pointerArea != null && pointerArea.pointerIndex == 0) onPointerDragged(pointerArea, x - pointerArea.left, y - pointerArea.top);
    }

    protected final void pointerReleased(int x, int y) {
        if (pointerArea != null && pointerArea.pointerIndex == 0) {
            onPointerReleased(pointerArea, x - pointerArea.left, y - pointerArea.top);
            // Setting -1 ends the press, so later drags are ignored until the next press.
            pointerArea.pointerIndex = -1;
        }
    }

    // Tracking is the map following the own position; its age is the minutes since the last position fix
    public final boolean isActive() {
        return locating;
    }

    /**
     * Whole minutes since the GPS time, truncated: 150000 ms gives 2; no time gives 0.
     */
    public final int getMinutes() {
        java.util.Date time = ((Engine) engine).gpsInfo.time;
        return time == null ? 0 : (int) ((System.currentTimeMillis() - time.getTime()) / 60000);
    }
}
