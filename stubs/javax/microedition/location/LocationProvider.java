/*
 * Stand-in for JSR-179 (javax.microedition.location): no registry serves it, and this machine has
 * no GPS device. The stand-in's device walks a track: the file named by the system property
 * "location.track", one "latitude,longitude" pair a line, one position each interval, speed and
 * course worked out from the step. Without a track there is no provider, as on a phone without GPS.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class LocationProvider implements Runnable {
    public static final int AVAILABLE = 1;

    private final double[][] track;
    private LocationListener listener;
    private int interval;
    private Thread thread;

    private LocationProvider(double[][] track) {
        this.track = track;
    }

    /**
     * Ignores the criteria and returns null only when location.track is unset; JSR-179 returns
     * null when no provider meets the criteria.
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        String file = System.getProperty("location.track");
        if (file == null) return null;
        Vector points = new Vector();
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            try {
                for (String line; (line = in.readLine()) != null;) {
                    int comma = line.indexOf(',');
                    if (comma < 0) continue;
                    points.addElement(new double[] {Double.parseDouble(line.substring(0, comma).trim()),
                            Double.parseDouble(line.substring(comma + 1).trim())});
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new LocationException(e.getMessage());
        }
        if (points.isEmpty()) throw new LocationException("empty track " + file);
        double[][] track = new double[points.size()][];
        points.copyInto(track);
        return new LocationProvider(track);
    }

    public synchronized void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
        this.listener = listener;
        // Interval 0 and -1 become one second, and timeout and maxAge are ignored. In JSR-179, -1
        // selects the provider's default interval and 0 sends state changes only.
        this.interval = interval > 0 ? interval : 1;
        if (listener != null && thread == null) {
            thread = new Thread(this, "location");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public synchronized void reset() {
        listener = null;
        thread = null;
    }

    public void run() {
        for (int i = 0;; i++) {
            LocationListener l;
            synchronized (this) {
                if (thread != Thread.currentThread() || listener == null) return;
                l = listener;
            }
            l.locationUpdated(this, locationAt(Math.min(i, track.length - 1)));
            try {
                Thread.sleep(interval * 1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private Location locationAt(int i) {
        double[] p = track[i];
        double[] q = track[i > 0 ? i - 1 : i];
        double north = (p[0] - q[0]) * 111320.0;
        double east = (p[1] - q[1]) * 111320.0 * Math.cos(Math.toRadians(p[0]));
        float course = (float) ((Math.toDegrees(Math.atan2(east, north)) + 360.0) % 360.0);
        float speed = (float) (Math.sqrt(north * north + east * east) / interval);
        return new Location(new QualifiedCoordinates(p[0], p[1], 0f, 10f, 15f), speed, course);
    }
}
