package unnamed;

import javax.microedition.rms.RecordStore;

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
      try {
         final RecordStore rs = RecordStore.openRecordStore("defaults", false);
         savedLocale = new String(rs.getRecord(1), "UTF-8");
         rs.closeRecordStore();
      }
      catch (Exception ex) {
         savedLocale = "";
      }
      language = savedLocale;
   }

   /**
    * Writes the language choice when it changed.
    */
   public static void save() {
      if (!changed) {
         return;
      }
      try {
         final byte[] data = (languageReset ? "" : savedLocale).getBytes("UTF-8");
         final RecordStore rs = RecordStore.openRecordStore("defaults", true);
         if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, data.length);
         }
         else {
            rs.setRecord(1, data, 0, data.length);
         }
         rs.closeRecordStore();
         changed = false;
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static int getDefaultMode() {
      return selection;
   }
}
