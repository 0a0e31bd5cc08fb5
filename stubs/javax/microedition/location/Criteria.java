/*
 * Stand-in for JSR-179 (javax.microedition.location): no registry serves it. Only the members
 * the project calls.
 */
package javax.microedition.location;

public class Criteria {
    public static final int NO_REQUIREMENT = 0;
    public static final int POWER_USAGE_HIGH = 3;

    /**
     * Stored but never readable: this stub has no getters, unlike JSR-179's Criteria.
     */
    private boolean costAllowed = true;
    private boolean speedAndCourse;
    private boolean altitude;
    private boolean addressInfo;
    private int horizontalAccuracy;
    private int verticalAccuracy;
    private int responseTime;
    private int power;

    public void setCostAllowed(boolean b) { costAllowed = b; }
    public void setSpeedAndCourseRequired(boolean b) { speedAndCourse = b; }
    public void setAltitudeRequired(boolean b) { altitude = b; }
    public void setAddressInfoRequired(boolean b) { addressInfo = b; }
    public void setHorizontalAccuracy(int m) { horizontalAccuracy = m; }
    public void setVerticalAccuracy(int m) { verticalAccuracy = m; }
    public void setPreferredResponseTime(int ms) { responseTime = ms; }
    public void setPreferredPowerConsumption(int level) { power = level; }
}
