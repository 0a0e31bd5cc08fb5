/*
 * Stand-in for JSR-179 (javax.microedition.location): no registry serves it.
 */
package javax.microedition.location;

public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
