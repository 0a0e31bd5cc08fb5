/*
 * Holds the mutable state of one client session: item lists, local and server location fixes,
 * snapshots, network settings and counters, all as public fields that other code reads and writes
 * directly. The constructor fills in defaults, refreshStamp and refreshWithin choose which fix to
 * report, and isConnected reads the connection state.
 */
package unnamed;

import java.util.Vector;

public final class Session
{

    public int maxItems;
    public boolean enabled;
    public boolean ready;
    public long lastSync;
    public long lastPing;
    public boolean paused;
    public boolean dirty;
    public long startTime;
    public int errorCount;
    public int counter;
    public String token;
    public String host;

    public int state;

    public byte mode;
    public byte flags;
    public byte priority;

    public GpsFix serverStamp;
    public GpsFix localStamp;
    public Snapshot incoming;
    public Snapshot outgoing;

    public Stats stats;
    public Host settings;
    public Network network;

    public DisplayItem activeList;
    public DisplayItem defaultList;
    public DisplayItem pendingList;
    public DisplayItem sentList;
    public DisplayItem retryList;
    public DisplayItem failedList;
    public DisplayItem ackList;
    public DisplayItem savedActiveList;
    public DisplayItem savedPendingList;
    public Vector slots = new Vector();

    public Vector items;
    public SessionInfo sessionInfo;

    public boolean debug;
    public String[] names;
    int tries;
    public Profile profile;
    public int[] history;
    public Handler[] handlers;

    /**
     * activeList starts as the default list, lastSync and lastPing start at -1, debug mirrors
     * AppSettings.showHints, and serverStamp starts from Defaults.defaultFix.
     */
    public Session(){
        dirty = false;
        maxItems = 300;
        defaultList = new MapPoint((byte)12);
        activeList = defaultList;
        pendingList = new MapPoint();
        localStamp = new GpsFix();
        localStamp.timestamp = System.currentTimeMillis();
        serverStamp = new GpsFix();
        if(AppSettings.showHints)
            debug = true;
        else
            debug = false;
        sessionInfo = new SessionInfo();
        incoming = new Snapshot();
        outgoing = new Snapshot();
        lastSync = -1L;
        lastPing = -1L;
        settings = new Config();
        stats = new Stats();
        network = new Network();
        enabled = true;
        ready = true;
        errorCount = 0;
        paused = false;
        serverStamp.copyFrom(Defaults.defaultFix);
        state = 0;
        items = new Vector();
        history = new int[20];
        counter = 0;
        startTime = System.currentTimeMillis();
        token = null;
        host = null;
        priority = 1;
        handlers = null;
    }

    /**
     * Below level 2 no fix is copied and only the given fix's count is zeroed; from level 2 up, a
     * 10-second window for the server fix is used.
     */
    public final void refreshStamp(GpsFix gpsfix)
    {
        if(level >= 2)
            refreshWithin(gpsfix, 10);
        else
            gpsfix.count = 0;
    }

    /**
     * Starts from the local fix. It takes the server fix instead only when the copied count is not
     * 1, the server count is nonzero and the server timestamp is at most the given seconds old; 10
     * allows 10000 ms.
     */
    public void refreshWithin(GpsFix gpsfix, int seconds)
    {
        gpsfix.copyFrom(localStamp);
        // Example: with seconds 10, a server fix stamped 8000 ms ago is taken, and one stamped
        // 12000 ms ago is not.
        if(gpsfix.count != 1 && serverStamp.count != 0 && serverStamp.timestamp + seconds * 1000 >= System.currentTimeMillis())
            gpsfix.copyFrom(serverStamp);
    }

    /**
     * True only for states 1 and 2.
     */
    public final boolean isConnected()
    {
        boolean flag = false;
        if(state == 1 || state == 2)
            flag = true;
        return flag;
    }

    /**
     * Compared against 2 by refreshStamp.
     */
    int level;

    public final NavigationState navigationState = new NavigationState();
    public final FixInfo gps = new FixInfo();
}
