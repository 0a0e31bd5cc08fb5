/*
 * Wraps a pixel buffer and two surfaces and hands all drawing to a renderer that drawLabel
 * rebuilds on each call. handleEvent stores the host and event bus for the next renderer.
 * drawLabel then creates or reuses the buffer and surfaces and starts a new renderer. The mode
 * setters store their flag, and when a live renderer exists they briefly abort it if busy, then
 * re-resolve and redraw. update and paint do nothing until drawLabel has created a renderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapView
        implements ScreenHandler {
    String label;
    static int defaultSize = 40;
    private Host host = null;
    private EventBus eventBus;
    private Command observer;
    /**
     * Index 0 is built with Surface(true) and index 1 with Surface(false). update draws to index 0
     * while enabled is true, otherwise to index 1.
     */
    private Surface[] surfaces = new Surface[2];
    private PixelBuffer buffer = null;
    private DeviceContext2 activeRenderer = null;
    /**
     * Holds the result of the renderer's resolve and is fed back into the next resolve, so it
     * carries across renderers and mode changes.
     */
    private int state = 0;
    private boolean paused = false;
    private boolean focused = false;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean mirrored;

    public MapView(boolean isPrimary) {
        this.mirrored = isPrimary;
        this.focused = true;
    }

    /**
     * Only stores the references. A renderer that already exists keeps the old ones, so this must
     * come before drawLabel to reach the renderer.
     */
    public final boolean handleEvent(Host session, EventBus eventBus) {
        this.host = session;
        this.eventBus = eventBus;
        return true;
    }

    public final void drawLabel(int width, int height, TextFont font, String label) {
        this.label = label;
        if (width <= 0 || height <= 0) {
            return;
        }
        // Any Throwable from here on is caught and discarded, and fields already assigned keep
        // their new values.
        try {
            // A buffer of a different size is dropped so a fresh one is allocated below. An equal
            // size keeps the existing pixels.
            if (this.buffer != null && (width != this.buffer.width || height != this.buffer.height)) {
                this.buffer = null;
            }
            if (this.buffer == null) {
                this.buffer = new PixelBuffer();
                // One int per pixel, e.g. 240 by 320 gives 76800 entries. The inclusive clip
                // rectangle covers the whole buffer.
                this.buffer.pixels = new int[width * height];
                this.buffer.height = height;
                this.buffer.width = width;
                this.buffer.clipLeft = 0;
                this.buffer.clipRight = width - 1;
                this.buffer.clipTop = 0;
                this.buffer.clipBottom = height - 1;
            }
            if (this.surfaces[0] == null) {
                this.surfaces[0] = new Surface(true);
            }
            if (this.surfaces[1] == null) {
                this.surfaces[1] = new Surface(false);
            }
            int n3 = this.buffer == null ? 200 : this.buffer.width;
            int n4 = this.buffer == null ? 300 : this.buffer.height;
            this.surfaces[0].resize(this.paused, n3, n4);
            this.surfaces[1].resize(this.paused, n3, n4);
            this.surfaces[0].font = font;
            this.surfaces[1].font = font;
            // Every call replaces the earlier renderer with a new RenderTask that draws into the
            // shared buffer through the first surface.
            this.activeRenderer = new RenderTask(width, height);
            this.activeRenderer.owner = this;
            this.activeRenderer.host = this.host;
            this.activeRenderer.eventBus = this.eventBus;
            this.activeRenderer.buffer = this.buffer;
            this.activeRenderer.surface = this.surfaces[0];
            this.activeRenderer.start();
            this.state = this.activeRenderer.resolve(this.paused, this.state);
            this.activeRenderer.applyFlags(this.focused, this.visible);
            return;
        }
        catch (Throwable e) {
        }
    }

    public final void setActive(boolean bl) {
        this.visible = bl;
        if (this.activeRenderer != null) {
            this.activeRenderer.applyFlags(this.focused, this.visible);
        }
    }

    public final void setEnabled(boolean bl) {
        // Acts only when a live renderer exists and the value changes. Otherwise the flag is
        // stored for the next drawLabel.
        if (this.activeRenderer != null && !this.activeRenderer.closed && bl != this.paused) {
            // A renderer in status 1, which update also refuses to draw in, is aborted, and this
            // thread sleeps 50 ms before the surfaces change.
            if (this.activeRenderer.status == 1) {
                this.activeRenderer.abort();
                try {
                    Thread.sleep(50L);
                }
                catch (Exception e) {
                }
            }
            this.paused = bl;
            // buffer is set here because a renderer only exists after drawLabel allocated it.
            this.surfaces[0].resize(this.paused, this.buffer.width, this.buffer.height);
            this.surfaces[1].resize(this.paused, this.buffer.width, this.buffer.height);
            DeviceContext2 deviceContext2 = this.activeRenderer;
            this.state = deviceContext2.resolve(bl, this.state);
            this.update(null, false, false);
        } else {
            this.paused = bl;
        }
    }

    public final void processCommand(Command command) {
        this.observer = command;
    }

    public final void setFocused(boolean bl) {
        // Uses the same abort-and-wait step, keyed on enabled, which picks the surface update
        // draws to. The renderer is told, then redrawn if not closed.
        if (this.activeRenderer != null && bl != this.enabled) {
            if (this.activeRenderer.status == 1) {
                this.activeRenderer.abort();
                try {
                    Thread.sleep(50L);
                }
                catch (Exception e) {
                }
            }
            this.enabled = bl;
            if (this.activeRenderer != null) {
                this.activeRenderer.setEnabled(this.enabled);
            }
            if (!this.activeRenderer.closed) {
                this.update(null, false, false);
            }
        } else {
            this.enabled = bl;
        }
    }

    public final void attach(Filter graphical) {
        if (this.activeRenderer != null) {
            this.activeRenderer.attach(graphical);
        }
    }

    /**
     * The text is not used; the call only pauses the renderer.
     */
    public final void showMessage(String string2) {
        if (this.activeRenderer != null) {
            this.activeRenderer.pause();
        }
    }

    public final void refresh() {
        if (this.activeRenderer != null) {
            this.activeRenderer.redraw();
        }
    }

    public final void update(Snapshot snapshot, boolean useTitle, boolean isOverlay) {
        if (this.activeRenderer == null || this.activeRenderer.closed) {
            return;
        }
        RenderTask renderTask = (RenderTask) this.activeRenderer;
        if (((DeviceContext2) renderTask).status == 1) {
            return;
        }
        renderTask.surface = this.enabled ? this.surfaces[0] : this.surfaces[1];
        renderTask.render(snapshot, this.observer, false, isOverlay);
    }

    public final void paint(Graphics g, int width, int height) {
        if (this.activeRenderer != null) {
            this.activeRenderer.paint(g, width, height, this.mirrored);
        }
    }
}
