/*
 * Stand-in for JSR-179 (javax.microedition.location): no registry serves it. A fix as the
 * stand-in's provider reports it.
 */
package javax.microedition.location;

public class Location {
    private final QualifiedCoordinates coordinates;
    private final float speed;
    private final float course;

    public Location(QualifiedCoordinates coordinates, float speed, float course) {
        this.coordinates = coordinates;
        this.speed = speed;
        this.course = course;
    }

    public boolean isValid() { return coordinates != null; }
    public QualifiedCoordinates getQualifiedCoordinates() { return coordinates; }
    public float getSpeed() { return speed; }
    public float getCourse() { return course; }

    /** The stand-in's device gives no NMEA sentences. */
    public String getExtraInfo(String mimeType) { return null; }
}
