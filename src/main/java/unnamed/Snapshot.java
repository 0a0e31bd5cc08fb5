/*
 * Mutable record of a kind, a count, x and y bounds, a depth, a size and an edge rectangle. It
 * also has a private flags field that only copyFrom and reset touch.
 */
package unnamed;

public final class Snapshot {
    public byte kind;
    public int count;
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    public int depth;
    private int flags;
    public int width;
    public int height;
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Copies every field, flags included, so both instances then match field for field.
     */
    public final void copyFrom(Snapshot snapshot) {
        this.kind = snapshot.kind;
        this.count = snapshot.count;
        this.minX = snapshot.minX;
        this.maxX = snapshot.maxX;
        this.minY = snapshot.minY;
        this.maxY = snapshot.maxY;
        this.depth = snapshot.depth;
        this.flags = snapshot.flags;
        this.width = snapshot.width;
        this.height = snapshot.height;
        this.left = snapshot.left;
        this.top = snapshot.top;
        this.right = snapshot.right;
        this.bottom = snapshot.bottom;
    }

    /**
     * Zeroes the same full set of fields that copyFrom copies.
     */
    public final void reset() {
        this.kind = 0;
        this.count = 0;
        this.minX = 0;
        this.maxX = 0;
        this.minY = 0;
        this.maxY = 0;
        this.depth = 0;
        this.flags = 0;
        this.width = 0;
        this.height = 0;
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }
}
