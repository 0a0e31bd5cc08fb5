/*
 * Holds one position fix: coordinates, speed, heading, accuracy, satellite and signal data, time
 * and altitude. reset fills every field with a sentinel, copyFrom clones another fix while holding
 * its lock, and readFrom loads a subset of the fields from a binary stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class GpsFix {

    public int latE6;
    public int lngE6;
    public int speed;
    public int heading;
    private int lastUpdate;
    public int accuracy;
    public int satellites;
    public int signal;
    public int fixType;
    public long timestamp;
    public int altitude;
    public byte flags = 0x00;
    public int count;

    public GpsFix() {
        reset();
    }

    public final void copyFrom(GpsFix other) {
        // Holding the source's monitor gives a consistent snapshot against code that updates that
        // fix under the same lock.
        synchronized (other) {
            latE6 = other.latE6;
            lngE6 = other.lngE6;
            speed = other.speed;
            heading = other.heading;
            lastUpdate = other.lastUpdate;
            accuracy = other.accuracy;
            count = other.count;
            satellites = other.satellites;
            signal = other.signal;
            fixType = other.fixType;
            timestamp = other.timestamp;
            altitude = other.altitude;
            flags = other.flags;
        }
    }

    public final void reset() {
        count = 0;
        // Sentinels are MIN_VALUE for the coordinates and signal, -1 for the other numeric fields,
        // and zero for count and flags.
        latE6 = Integer.MIN_VALUE;
        lngE6 = Integer.MIN_VALUE;
        speed = -1;
        heading = -1;
        lastUpdate = -1;
        accuracy = -1;
        satellites = -1;
        signal = Integer.MIN_VALUE;
        fixType = -1;
        timestamp = -1L;
        altitude = -1;
        flags = 0x00;
    }

    /**
     * Reads eight values in a fixed order: six ints, a long, then an int. speed, lastUpdate,
     * signal, altitude and flags keep their prior values.
     */
    public final void readFrom(DataInputStream in) throws IOException {
        latE6 = in.readInt();
        lngE6 = in.readInt();
        heading = in.readInt();
        accuracy = in.readInt();
        satellites = in.readInt();
        fixType = in.readInt();
        timestamp = in.readLong();
        count = in.readInt();
    }
}
