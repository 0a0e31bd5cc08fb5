package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite drawn on the map canvas, with hit-testing for taps.
 */
public final class MapSprite {

    // -- Position and dimensions --
    short x;      // position X
    short width;        // sprite width in pixels
    short y;      // position Y
    short height;       // sprite height in pixels

    // -- Associated action when tapped --
    DisplayItem action;

    // -- Visual --
    Image icon;       // sprite icon image
    byte kind;         // sprite type/kind identifier
    public byte state;      // 0=hidden
    private final MapCanvas owner;   // parent MapCanvas instance

    // Create a sprite of the given kind
    MapSprite(MapCanvas owner, int kind) {
        this.owner = owner;
        this.kind = (byte) kind;
        this.state = 0;
    }

    // Assign icon image and action, compute dimensions
    final void setIcon(int kind, Image icon, DisplayItem action, boolean isHidden) {
        this.icon = icon;
        this.action = action;
        if (this.icon == null) {
            // Without an icon the sprite is a square, 10% of the screen width on each side.
            this.width = (short) (10 * ScreenMetrics.referenceWidth / 100);
            this.height = (short) (10 * ScreenMetrics.referenceWidth / 100);
        } else {
            this.width = (short) this.icon.getWidth();
            this.height = (short) this.icon.getHeight();
        }
        // A sprite becomes visible (state 1) only when not hidden and it has an action.
        if (isHidden || this.action == null) {
            this.state = 0;
        } else {
            this.state = 1;
        }
    }

    // Render sprite icon at screen position with culling
    final void paint(Graphics g, int offsetX, int offsetY, int vw, int vh) {
        // x and y are the sprite centre; px and py are its top-left corner.
        int px = x - (width >> 1);
        int py = y - (height >> 1);

        // Skip sprites outside the viewport
        if (px >= vw + width || px + width <= 0) return;
        if (py >= vh + height || py + height <= 0) return;

        int sx = px + offsetX;
        int sy = py + offsetY;

        if (icon == null) {
            if (kind == 0) {
                // Draw an X cross
                g.setColor(0x4444AA);
                int cx = sx + 1;
                int cy = sy - 1;
                int ex = cx + width;
                int ey = cy + height;
                g.drawLine(cx, cy, ex, ey);
                g.drawLine(cx + 1, cy, ex + 1, ey);
                g.drawLine(cx - 1, cy, ex - 1, ey);
                g.drawLine(cx, ey, ex, cy);
                g.drawLine(cx + 1, ey, ex + 1, cy);
                g.drawLine(cx - 1, ey, ex - 1, cy);
            } else {
                // Filled rectangle marker using kind flags
                int color;
                // kind 3 gives red, kind 2 green, anything else blue; kind 0 was handled above.
                if ((kind & 3) == 3) color = 0xFA0000;      // red
                else if ((kind & 2) == 2) color = 0x00FA00;  // green
                else color = 0x0000FA;                        // blue
                g.setColor(color);
                g.fillRect(sx, sy, width, height);
            }
        } else {
            switch (kind) {
                case 2:
                case 4:
                    // Shift these kinds right and up
                    sx += (width >> 1) - 2;
                    sy -= (height >> 1) - 2;
                    break;
                default:
                    break;
            }
            // Anchor 0 means top-left in MIDP.
            g.drawImage(icon, sx, sy, 0x00);
        }

        // The '?' is centred horizontally, with its bottom edge at the sprite centre (anchor
        // BOTTOM | HCENTER).
        if (kind == 3 && state == 2) {
            g.setColor(0x000000);
            int tx = x + offsetX;
            int ty = y + offsetY;
            ServerParams.senaryBuffer.drawChars(new char[] {'?'}, g, 0, 1, tx, ty, 0x21);
        }
    }

    // Hit-test sprite for tap action
    final DisplayItem hitAction(int screenX, int screenY) {
        int px = x - (width >> 1);
        int py = y - (height >> 1);

        boolean inX = px < screenX + width && px + width > 0;
        boolean inY = py < screenY + height && py + height > 0;

        // On a hit the old action is replaced by a new item at the sprite centre's geo position; a
        // miss returns the existing action, possibly null.
        if (inX && inY) {
            owner.projector.toGeo(x, y);
            action = new MapPoint((byte) 11);
            action.latitude = owner.projector.lat;
            action.longitude = owner.projector.lon;
        }
        return action;
    }

    // Set sprite position
    final void setPosition(int worldX, int worldY, boolean animate) {
        // Moving always drops the action; a hidden sprite becomes visible.
        action = null;
        x = (short) worldX;
        y = (short) worldY;
        if (state == 0) {
            state = 1;
        }
        action = null;
    }

    // Set geographic target coordinates for the action
    public final void setTarget(int lat, int lon) {
        action = new MapPoint((byte) 11);
        action.latitude = lat;
        action.longitude = lon;
    }

    // Test whether a visible sprite lies within radius of the point
    final boolean containsPoint(int sx, int sy, int radius) {
        // Hidden sprites never match. The test area is a square of side 2*radius, with edges
        // included.
        if (state == 0) return false;
        int left = x - radius;
        int right = x + radius;
        int top = y - radius;
        int bottom = y + radius;
        return sx >= left && sx <= right && sy >= top && sy <= bottom;
    }
}
