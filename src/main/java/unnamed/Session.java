package unnamed;

import java.util.Vector;

/**
 * Minimal Session for the room lists (issue 11): only the members RoomScreen uses.
 */
public final class Session
{
    public byte flags;
    public Vector slots = new Vector();
    public DisplayItem activeList;
    public DisplayItem pendingList;
    public DisplayItem savedActiveList;
    public DisplayItem savedPendingList;
}
