package unnamed;

/**
 * Settings held in static fields: the JAD's values, the device's identity and the user's choices.
 * The language choice is kept in the record store "defaults".
 */
public final class Defaults {
   public static String serverUrl;
   public static String appVersion = "";
   public static String softwareVersion = "";
   public static String buildNumber = "";
   public static String resourceNumber = "";
   public static Integer loggerLevel;
   public static int corridorRadius;
   public static int originRadius;
   public static int destinationRadius;
   public static long imsiValue;
   public static String imei;
   public static LookupTable store;
   public static String language = "";
   public static String savedLocale = "";
   public static boolean changed;
   public static boolean languageReset;
   public static boolean ready;
   public static boolean showTraffic;
   public static boolean preferSplit;
   public static boolean locationEnabled = true;
   public static boolean supportsSms = true;
   public static boolean cursorEnabled = true;
   public static boolean hintsEnabled = true;
   public static boolean offlineEnabled;
   public static int selection;
   public static int defaultFlags;
   public static byte defaultStyle;
   public static GpsFix defaultFix = new GpsFix();

   public static void init(final LookupTable table) {
      store = table;
   }

   /**
    * Reads the saved language; none saved leaves it empty.
    */
   public static void load() {
      final byte[] saved = Storage.read("defaults");
      savedLocale = saved == null ? "" : new String(saved);
      language = savedLocale;
   }

   /**
    * Writes the language choice when it changed.
    */
   public static void save() {
      if (changed) {
         Storage.write("defaults", savedLocale.getBytes());
         changed = false;
      }
   }

   public static int getDefaultMode() {
      return selection;
   }
}
