/*
 * Stand-in for JSR-179 (javax.microedition.location): no registry serves it.
 */
package javax.microedition.location;

/**
 * Holds a coordinate with its horizontal and vertical accuracy; this stub stores negative
 * accuracies unchecked, whereas JSR-179 rejects them with IllegalArgumentException.
 */
public class QualifiedCoordinates extends Coordinates {
    private final float horizontalAccuracy;
    private final float verticalAccuracy;

    public QualifiedCoordinates(double latitude, double longitude, float altitude,
            float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
    }

    public float getHorizontalAccuracy() { return horizontalAccuracy; }
    public float getVerticalAccuracy() { return verticalAccuracy; }
}
