/*
 * Turns JSR-179 location callbacks into GpsFix snapshots. start registers this object as listener.
 * Each locationUpdated call fills the working currentFix, then under lock copies it into lastFix
 * with a timestamp and increments fixCount. copyLastFix gives other threads a consistent copy
 * together with that counter. Valid non-zero coordinates give count 1 with position data, anything
 * else count 2 with only a time, taken from a $GPGGA sentence when nmeaEnabled and present, else
 * from the local clock.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public class GpsLocationSource implements Profile, LocationListener {
   /**
    * 0 while stopped, 1 once a provider has accepted this listener.
    */
   private int state;
   public Criteria criteria;
   private LocationProvider provider;
   private GpsFix currentFix;
   private GpsFix lastFix;
   private Object lock;
   /**
    * Incremented under lock on each update; getFixCount reads it without the lock.
    */
   private int fixCount;
   private boolean running;
   private boolean nmeaEnabled;

   public GpsLocationSource(final boolean b, final boolean b2) {
      this.criteria = null;
      this.provider = null;
      this.state = 0;
      this.currentFix = new GpsFix();
      this.lastFix = new GpsFix();
      this.lock = new Object();
      this.fixCount = 0;
      this.running = false;
      this.nmeaEnabled = false;
      this.criteria = new Criteria();
      // LocationProvider.getInstance may return null when no provider meets these requirements, in
      // which case start does nothing further.
      this.criteria.setSpeedAndCourseRequired(true);
      this.criteria.setAltitudeRequired(true);
      this.criteria.setPreferredPowerConsumption(Criteria.POWER_USAGE_HIGH);
   }

   public final void start(final int preferredResponseTime) {
      // Interval, timeout and maximum age are each passed as 1 second. If getInstance throws or
      // returns null, state and running keep their old values.
      if (!this.running || this.provider == null) {
         try {
            this.provider = LocationProvider.getInstance(this.criteria);
         }
         catch (LocationException ex) {
            ex.printStackTrace();
         }
         if (this.provider != null) {
            this.provider.setLocationListener(this, 1, 1, 1);
            this.state = 1;
            this.running = true;
         }
      }
   }

   public final void stop() {
      // running stays true after stop, and provider becomes null, so a later start re-acquires a
      // provider.
      if (this.running) {
         if (this.provider != null) {
            this.provider.setLocationListener(null, 0, 0, 0);
            this.provider.reset();
            this.provider = null;
         }
         this.state = 0;
      }
   }

   public final int getState() {
      return this.state;
   }

   /**
    * Copying under the same lock as the publish step avoids reading a half-updated fix; a caller
    * can compare the returned count with its last one to spot a new fix.
    */
   public final int copyLastFix(final GpsFix gpsFix) {
      synchronized (this.lock) {
         gpsFix.copyFrom(this.lastFix);
         return this.fixCount;
      }
   }

   public final int getFixCount() {
      return this.fixCount;
   }

   public final int getSourceType() {
      return 2;
   }

   public final void locationUpdated(final LocationProvider locationProvider, final Location location) {
      if (location == null) {
         return;
      }
      this.currentFix.count = 1;
      final QualifiedCoordinates qualifiedCoordinates = location.getQualifiedCoordinates();
      // An invalid location, or exactly 0,0, is no position: a fix with count 2.
      if (location.isValid() && qualifiedCoordinates != null && (qualifiedCoordinates.getLatitude() != 0.0 || qualifiedCoordinates.getLongitude() != 0.0)) {
         // Example: latitude 51.5074 becomes 51507400 in millionths of a degree.
         this.currentFix.latE6 = (int)(qualifiedCoordinates.getLatitude() * 1000000.0 + 0.5);
         this.currentFix.lngE6 = (int)(qualifiedCoordinates.getLongitude() * 1000000.0 + 0.5);
         float altitude = qualifiedCoordinates.getAltitude();
         if (Float.isNaN(altitude)) {
            altitude = 0.0f;
         }
         // Altitude in metres goes to signal and course in degrees to accuracy; speed is stored in
         // tenths of its unit, so 3.27 gives 33. NaN becomes 0 in each case.
         this.currentFix.signal = (int)(altitude + 0.5);
         float course = location.getCourse();
         if (Float.isNaN(course)) {
            course = 0.0f;
         }
         this.currentFix.accuracy = (int)(course + 0.5);
         float speed = location.getSpeed();
         if (Float.isNaN(speed)) {
            speed = 0.0f;
         }
         this.currentFix.heading = (int)(speed * 10.0f + 0.5);
         String extraInfo = null;
         try {
            if (this.nmeaEnabled) {
               extraInfo = location.getExtraInfo("application/X-jsr179-location-nmea");
            }
         }
         catch (Exception ex) {}
         if (extraInfo != null) {
            this.currentFix.satellites = parseGGASatellites(extraInfo);
            this.currentFix.fixType = parseGgaTime(extraInfo);
         }
         else {
            final Calendar instance = Calendar.getInstance();
            // Milliseconds since local midnight at whole-second resolution: 14:05:09 gives
            // 50709000.
            this.currentFix.fixType = instance.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + instance.get(Calendar.MINUTE) * 60 * 1000 + instance.get(Calendar.SECOND) * 1000;
            float horizontalAccuracy = qualifiedCoordinates.getHorizontalAccuracy();
            float verticalAccuracy = qualifiedCoordinates.getVerticalAccuracy();
            if (Float.isNaN(horizontalAccuracy)) {
               horizontalAccuracy = 0.0f;
            }
            if (Float.isNaN(verticalAccuracy)) {
               verticalAccuracy = 0.0f;
            }
            // estimate a satellite count from the mean accuracy
            final float meanAccuracy = (horizontalAccuracy + verticalAccuracy) / 2.0f;
            int satellites = -1;
            // Example: mean 45 gives (100 − 45) / 10 + 0.5 = 6.0, so 6; mean 20 gives 8.5, so 8;
            // mean 70 gives 3. With both accuracies unknown the mean is 0 and the result is -1.
            if (meanAccuracy > 0.0f) {
               if (meanAccuracy > 70.0f) {
                  satellites = 3;
               }
               else if (meanAccuracy < 20.0f) {
                  satellites = 8;
               }
               else {
                  satellites = (int)((100.0f - meanAccuracy) / 10.0f + 0.5f);
               }
            }
            this.currentFix.satellites = satellites;
         }
      }
      else {
         this.fillFromLocation(location);
      }
      // lastFix, its timestamp and the counter change together under the lock that copyLastFix
      // also takes.
      synchronized (this.lock) {
         GpsLocationSource.this.lastFix.copyFrom(GpsLocationSource.this.currentFix);
         GpsLocationSource.this.lastFix.timestamp = System.currentTimeMillis();
         ++this.fixCount;
      }
      this.currentFix.reset();
   }

   private void fillFromLocation(final Location location) {
      // Count 2 marks an update without a usable position; satellites is -1, and only the time is
      // filled here.
      this.currentFix.count = 2;
      this.currentFix.satellites = -1;
      String extraInfo = null;
      try {
         if (this.nmeaEnabled) {
            extraInfo = location.getExtraInfo("application/X-jsr179-location-nmea");
         }
      }
      catch (Exception ex) {}
      if (extraInfo != null) {
         this.currentFix.fixType = parseGgaTime(extraInfo);
      }
      else {
         final Calendar instance = Calendar.getInstance();
         this.currentFix.fixType = instance.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + instance.get(Calendar.MINUTE) * 60 * 1000 + instance.get(Calendar.SECOND) * 1000;
      }
   }

   /**
    * Counts seven commas (44) after $GPGGA to reach the satellites field, then parses up to the
    * next comma. Example: "$GPGGA,123519,4807.038,N,01131.000,E,1,08,…" gives 8. It returns -1
    * with no sentence or too few commas, and an empty field makes parseInt throw.
    */
   private static int parseGGASatellites(final String s) {
      final int index = s.indexOf("$GPGGA");
      if (index == -1) {
         return -1;
      }
      int n = 0;
      int i = index;
      int n2 = -1;
      while (n < 7 && i != -1) {
         i = s.indexOf(44, i);
         if (i != -1) {
            ++n;
            ++i;
         }
      }
      if (n == 7) {
         final int index2 = s.indexOf(44, i);
         if (index2 != -1) {
            n2 = Integer.parseInt(s.substring(i, index2));
         }
      }
      return n2;
   }

   // time of day in milliseconds from the hhmmss.sss field of the $GPGGA sentence
   private static int parseGgaTime(final String s) {
      final int index = s.indexOf("$GPGGA");
      if (index == -1) {
         return -1;
      }
      // index + 7 skips "$GPGGA," to the first digit; each digit is its char minus '0' (48).
      int n2 = index + 7;
      int n3 = (s.charAt(n2++) - 48) * 10;
      final int n4 = n3 + (s.charAt(n2++) - 48);
      n3 = (s.charAt(n2++) - 48) * 10;
      final int n5 = n3 + (s.charAt(n2++) - 48);
      n3 = (s.charAt(n2++) - 48) * 10;
      final int n6 = n3 + (s.charAt(n2++) - 48);
      // Skips the decimal point; exactly three fraction digits are read. Example: "123519.250"
      // gives 12·3600000 + 35·60000 + 19000 + 250 = 45319250. A shorter field throws
      // StringIndexOutOfBoundsException.
      ++n2;
      n3 = (s.charAt(n2++) - 48) * 100;
      final int n7 = n3 + (s.charAt(n2++) - 48) * 10 + (s.charAt(n2++) - 48);
      return n4 * 60 * 60 * 1000 + n5 * 60 * 1000 + n6 * 1000 + n7;
   }

   /**
    * Provider state changes are ignored.
    */
   public final void providerStateChanged(final LocationProvider locationProvider, final int n) {
   }

   public final void close() {
      this.stop();
   }

}
