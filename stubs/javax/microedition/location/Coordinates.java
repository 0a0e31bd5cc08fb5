/*
 * Stand-in for JSR-179 (javax.microedition.location): no registry serves it.
 */
package javax.microedition.location;

public class Coordinates {
    private final double latitude;
    private final double longitude;
    private final float altitude;

    /**
     * Accepts any latitude and longitude; JSR-179 throws IllegalArgumentException when they are
     * out of range.
     */
    public Coordinates(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getAltitude() { return altitude; }
}
