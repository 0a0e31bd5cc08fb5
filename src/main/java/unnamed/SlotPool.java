/*
 * Preallocated store of ten Slot objects, with a count, a 20-entry int history and its head index,
 * a small int buffer and some bookkeeping markers; reset rewinds the counters without
 * reallocating.
 */
package unnamed;

public final class SlotPool
{
    private static int defaultCapacity = 4;

    public Slot[] entries;
    public int count;
    public int[] history;
    public int head;
    public int pending;
    public int lastIndex;
    public int lastValue;
    public boolean dirty;
    public int[] buffer;

    public SlotPool()
    {
        this.entries = new Slot[10];
        for (int i = 0; i < this.entries.length; i++)
        {
            this.entries[i] = new Slot();
        }
        this.count = 0;
        this.history = new int[20];
        this.head = 0;
        this.lastIndex = -1;
        this.lastValue = -1;
        this.dirty = false;
        this.buffer = new int[defaultCapacity];
    }

    /**
     * Arrays and slot contents are left as they are. pending becomes -1 here, whereas a new pool
     * starts with pending 0.
     */
    public final void reset()
    {
        this.count = 0;
        this.head = 0;
        this.lastIndex = -1;
        this.lastValue = -1;
        this.pending = -1;
        this.dirty = false;
    }
}
