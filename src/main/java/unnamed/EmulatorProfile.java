package unnamed;

/**
 * The emulator's location source: the JSR-179 provider walks the track file named by the
 * location.track setting, and each position becomes a fix as on a phone.
 */
public final class EmulatorProfile extends GpsLocationSource {
   public EmulatorProfile() {
      super(false, false);
   }
}
