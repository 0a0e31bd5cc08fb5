package unnamed;

/**
 * Map screen with pointer panning, marker selection and a zoom slider.
 */
public class ScrollScreen extends MainMenuScreen implements BackKeyListener {

    // Touch interaction thresholds (scaled for screen)
    private static int TAP_SLOP = 10 * ScreenMetrics.referenceWidth / 100;   // distance for tap vs drag
    private static int MOVE_SLOP = 3 * ScreenMetrics.referenceWidth / 100;   // minimum move distance

    // State
    private static int lastTapX = -10;  // last tracked pointer X (-10 when reset)
    private static int lastTapY = -10;  // last tracked pointer Y
    private static boolean dragged = false;
    private Timer tasks = null;

    public ScrollScreen(int id, Content settings) {
        super(id, settings);
        this.tasks = new Timer(33);
    }

    // Start tap/drag or touch the zoom slider on press
    protected void onPointerPressed(BaseWidget component, int x, int y) {
        if (component.pointerIndex == 0) {
            // Pointer coordinates are widget-relative; adding the panel margin puts them in view
            // space.
            int absX = x + MapCanvas.panelMargin;
            int absY = y + MapCanvas.panelMargin;

            if (this.mode == 3) {
                // Zoom slider interaction
                if (this.zoomSlider.pointerPressed(absX, absY)) {
                    // Cancelling before submitting restarts the 4000 ms delay.
                    TaskScheduler.cancel(this.tasks);
                    TaskScheduler.submit(this.tasks, this, 4000);
                    redraw();
                }
            } else {
                // Set mode to move-selection and record touch origin
                this.cursorX = absX;
                this.homeX = absX;
                this.cursorY = absY;
                this.homeY = absY;
                this.mode = 1;

                // Check if starting on a marker
                MapSprite oldSelection = this.selectedMarker;
                this.selectedMarker = findMarkerAt(absX, absY, MapCanvas.snapRadius);
                // The label is refreshed only when the marker under the finger changes.
                if (oldSelection != this.selectedMarker) {
                    showLabel(this.selectedMarker, 1);
                }
                redraw();
            }
            // Each press starts a fresh gesture.
            dragged = false;
        }
    }

    // Resets move tracking; a short tap selects the marker, otherwise the view is re-centered
    protected void onPointerReleased(BaseWidget component, int x, int y) {
        if (component.pointerIndex == 0) {
            lastTapX = -10;
            lastTapY = -10;
            int absX = x + MapCanvas.panelMargin;
            int absY = y + MapCanvas.panelMargin;

            if (this.mode == 3) {
                // Zoom slider
                super.commitZoom();
            } else {
                // Check if still within tap radius
                int dx = absX - this.homeX;
                int dy = absY - this.homeY;
                if (dy < 0) dy = -dy;
                if (dx < 0) dx = -dx;

                // It counts as a tap only when within TAP_SLOP on both axes and no jump was
                // flagged during the gesture.
                if (dx <= TAP_SLOP && dy <= TAP_SLOP && !dragged) {
                    // Still a tap - check for marker selection
                    showLabel(this.selectedMarker, 1);
                    reset(1, false);
                    selectMarker();
                    redraw();
                } else {
                    super.returnToCenter(false);
                }
            }
        }
        // Cleared for every pointer, not only index 0.
        dragged = false;
    }

    // Pointer move: tracks the distance moved and updates the touch point
    protected void onPointerDragged(BaseWidget comp, int px, int py) {
        if (comp.pointerIndex != 0) return;

        // Distances use raw widget coordinates, measured from the last tracked point.
        int dx = px - lastTapX;
        if (dx < 0) dx = -dx;
        int dy = py - lastTapY;
        if (dy < 0) dy = -dy;
        // Moves under MOVE_SLOP on both axes are ignored entirely.
        if (dx >= MOVE_SLOP || dy >= MOVE_SLOP) {
            // A jump beyond the tap radius marks the gesture as dragged
            if (lastTapX >= 0 && (dx > TAP_SLOP || dy > TAP_SLOP)) {
                dragged = true;
            }
            lastTapX = px;
            lastTapY = py;
            int ax = px + MapCanvas.panelMargin;
            int ay = py + MapCanvas.panelMargin;
            if (mode == 3) {
                // Zoom slider
                if (zoomSlider.pointerPressed(ax, ay)) {
                    TaskScheduler.cancel(tasks);
                    TaskScheduler.submit(tasks, this, 4000);
                    redraw();
                    return;
                }
            } else {
                // Clamp to viewport
                int ww = viewWidth, hh = viewHeight;
                if (ax < 0) ax = 0;
                else if (ax > ww) ax = ww;
                if (ay < 0) ay = 0;
                else if (ay > hh) ay = hh;
                int sdx = ax - homeX, sdy = ay - homeY;
                cursorX = ax; cursorY = ay;
                if (sdx < 0) sdx = -sdx;
                if (sdy < 0) sdy = -sdy;
                // Mode is worked out again on every move, so returning near the anchor switches
                // panning back to mode 1.
                mode = 1;
                int half = MapCanvas.snapRadius >> 1;
                // Panning starts once the finger is half the snap radius from the anchor on either
                // axis.
                if (sdx >= half || sdy >= half) mode = 2;
                if (mode == 2) {
                    // Panning: clear the label
                    showLabel(null, 1);
                    redraw();
                } else {
                    // Small move: keep the selected marker's label
                    showLabel(selectedMarker, 1);
                    redraw();
                }
            }
        }
    }

    // Select the marker near the touch point, or re-center when moved too far
    protected void onPointerCancel(BaseWidget comp) {
        if (comp.pointerIndex != 0) return;
        if (mode == 3) {
            super.exitZoomMode();
            return;
        }
        // Uses the last tracked touch point, since the cancel carries no coordinates.
        int dX = cursorX - homeX;
        if (dX < 0) dX = -dX;
        int dY = cursorY - homeY;
        if (dY < 0) dY = -dY;
        if (dX <= TAP_SLOP && dY <= TAP_SLOP) {
            // Within tap radius: hit-test markers at the touch point
            selectedMarker = findMarkerAt(cursorX, cursorY, MapCanvas.snapRadius);
            showLabel(selectedMarker, 1);
            reset(1, true);
            redraw();
        } else {
            super.returnToCenter(false);
        }
    }

    // Restart the 4-second timer before zooming
    public void enterZoomMode(int zoomDelta) {
        TaskScheduler.cancel(this.tasks);
        TaskScheduler.submit(this.tasks, this, 4000);
        super.enterZoomMode(zoomDelta);
    }

    // Key 33 commits the zoom
    public final boolean onTimer(int keyCode) {
        if (keyCode == 33) {
            commitZoom();
            // Returns false without consulting the superclass.
            return false;
        }
        return super.onTimer(keyCode);
    }
}
