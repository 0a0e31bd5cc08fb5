/*
 * Holds five cursor values; construction and reset set count to 0 and the other four to -1.
 */
package unnamed;

public final class CursorState {

    public int index;
    public int count;
    public int first;
    public int last;
    public int selected;

    public CursorState() {
        reset();
    }

    public final void reset() {
        index = -1;
        count = 0;
        first = -1;
        last = -1;
        selected = -1;
    }
}
