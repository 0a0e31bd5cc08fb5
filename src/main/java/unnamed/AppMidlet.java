/*
 * Runs the MIDlet's startup. The constructor reads the server candidates from application
 * properties and starts a StartupTask. run, put on its own thread by startWorker, then fills
 * Defaults and ServerParams from properties and restores the saved language. It may detect a
 * locale from the device, builds the primary and secondary input layouts, labels them, and only
 * then calls configureFonts and initApplication. Locale state is shared through the static
 * localeCode and localeFound fields and through AppSettings. Messages go out asynchronously on
 * MessageThread, and destroyApp and flushStore rely on a subclass having assigned controller.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Abstract base MIDlet. Subclasses supply the RMS stores, location source, resources, layout and
 * game start, while run() does the locale and layout setup on a worker thread.
 */
public abstract class AppMidlet extends MIDlet implements GameMidlet, Runnable {
   /**
    * These codes are compared in run against the lower-cased, trimmed microedition.locale value;
    * es, es-es and es-mx all map to the same index.
    */
   private static String localeEnUs = "en-us";
   private static String localeEnGb = "en-gb";
   private static String localeEn = "en";
   private static String localeHe = "he";
   private static String localeFr = "fr";
   private static String localeAr = "ar";
   private static String localeDe = "de";
   private static String localeNl = "nl";
   private static String localeEs = "es";
   private static String localeEsEs = "es-es";
   private static String localeEsMx = "es-mx";
   private static String localeFi = "fi";
   private static String localeIt = "it";
   public static boolean initialized = false;
   private int loadState;
   
   // UI controllers
   public TextInputHelper primaryLayout;               // input helper for the current locale
   public TextInputHelper secondaryLayout;
   /**
    * Set by initSettings from Defaults.language and possibly replaced by detection in run;
    * applyLocale and the layout choice call equals on it, so it must be non-null once run passes
    * initSettings.
    */
   public static String localeCode;
   /**
    * Set to true only when a detected device locale is found in AppSettings.languages; nothing
    * shown resets it, and listMode 1 or localeBySmsc can later replace localeCode while it stays
    * true.
    */
   public static boolean localeFound;
   public String extraTag;
   public Display display; // Display instance
   private boolean pausedFlag;
   
   // Flags
   public boolean mirrored;
   public final boolean emulator;
   public boolean ready;
   public static boolean debugLogging = false;
   public String localeTag;
   
   // Resources
   public GameContext controller;
   public Profile positionSource;
   public LookupTable rmsStores;
   public LookupTable resourceStores;
   public Player resourceBundle;
   /**
    * Created and initialised in the constructor, before run or any property loading has happened.
    */
   private Task startup;
   public boolean exitRequested;
   
   public AppMidlet() {
      this.loadState = 0;
      this.primaryLayout = null;
      this.secondaryLayout = null;
      this.pausedFlag = false;
      this.mirrored = false;
      this.ready = false;
      this.localeTag = null;
      this.extraTag = null;
      final String property = System.getProperty("polaris.emulator");
      // True only when the system property is exactly "true"; absence or any other value gives
      // false.
      this.emulator = (property != null && property.equals("true"));
      this.controller = null;
      this.positionSource = null;
      this.rmsStores = null;
      this.resourceStores = null;
      this.exitRequested = false;
      // Param-Server, Param-Server-UK and Param-Server-FR feed the three candidates that
      // chooseServer chooses between.
      AppSettings.server = super.getAppProperty("Param-Server");
      super.getAppProperty("Application-Name");
      AppSettings.serverUk = super.getAppProperty("Param-Server-UK");
      AppSettings.serverFr = super.getAppProperty("Param-Server-FR");
      super.getAppProperty("Wap-Gateway-APN");
      super.getAppProperty("Wap-Gateway-IP");
      super.getAppProperty("Wap-Gateway-Port");
      super.getAppProperty("Tunnel-Auth-Username");
      super.getAppProperty("Tunnel-Auth-Password");
      super.getAppProperty("deviceside");
      (this.startup = new StartupTask()).init();
   }
   
   /**
    * Only records the request; the MIDlet ends through exitApp, which calls notifyDestroyed.
    */
   public final void requestExit() {
      this.exitRequested = true;
   }
   
   /**
    * Copies a code and display label into each layout that exists. With showStatus, the primary
    * layout follows the chosen localeCode, and the secondary one shows secondLocaleCode when that
    * differs. Otherwise it falls back to the default locale. Both AppMidlet.localeCode and
    * AppSettings.localeCode must be non-null.
    */
   private void applyLocale() {
      if (AppSettings.showStatus) {
         if (this.primaryLayout != null) {
            this.primaryLayout.pattern = AppMidlet.localeCode;
            this.primaryLayout.text = TextUtils.lookupLocalized(AppMidlet.localeCode);
         }
         if (this.secondaryLayout != null) {
            // When the detected locale is u2 and the default is he, the secondary layout is pinned
            // to he with a fixed label, matching the HebrewInputMode that run creates for this
            // case.
            if (AppMidlet.localeCode.equals("u2") && AppSettings.localeCode.equals("he")) {
               this.secondaryLayout.pattern = "he";
               this.secondaryLayout.text = "\u05e2\u05d1\u05e8\u05d9\u05ea";
            }
            else if (!AppSettings.secondLocaleCode.equals(AppMidlet.localeCode)) {
               this.secondaryLayout.pattern = AppSettings.secondLocaleCode;
               this.secondaryLayout.text = AppSettings.secondLanguageName;
            }
            else {
               this.secondaryLayout.pattern = AppSettings.localeCode;
               this.secondaryLayout.text = AppSettings.languageName;
            }
         }
      }
      else {
         // Without showStatus the detected localeCode is ignored, and both layouts take the
         // configured defaults.
         if (this.primaryLayout != null) {
            this.primaryLayout.pattern = AppSettings.localeCode;
            this.primaryLayout.text = AppSettings.languageName;
         }
         if (this.secondaryLayout != null) {
            this.secondaryLayout.pattern = AppSettings.secondLocaleCode;
            this.secondaryLayout.text = AppSettings.secondLanguageName;
         }
      }
   }
   
   /**
    * Each call starts a new thread that runs the whole startup sequence again.
    */
   public final void startWorker() {
      new Thread(this).start();
   }
   
   /**
    * Startup order matters. Properties load first, then initSettings restores the saved language,
    * then detection, layouts, applyLocale, configureFonts and finally initApplication.
    */
   public void run() {
      try {
         // A fixed 100 ms pause before setup; an interruption is swallowed and setup continues.
         Thread.sleep(100L);
      }
      catch (Exception ex) {}
      this.loadAppSettings();
      this.initSettings();
      if (AppSettings.showStatus) {
         // Detection runs only when the restored language is the empty string, so a saved language
         // always wins over the device locale.
         if (AppMidlet.localeCode.equals("")) {
            // n stays -1 when the property is absent or unmatched, which leaves localeCode at
            // AppSettings.localeCode.
            int n = -1;
            final String property = System.getProperty("microedition.locale");
            if (property != null) {
               // Example: "EN-GB " becomes "en-gb" and gives n = 2. The ifs are independent, but
               // their values are distinct, so at most one matches.
               final String lowerCase = property.toLowerCase().trim();
               if (lowerCase.equals(AppMidlet.localeEnUs)) {
                  n = 1;
               }
               if (lowerCase.equals(AppMidlet.localeEnGb)) {
                  n = 2;
               }
               if (lowerCase.equals(AppMidlet.localeEn)) {
                  n = 11;
               }
               if (lowerCase.equals(AppMidlet.localeHe)) {
                  n = 3;
               }
               if (lowerCase.equals(AppMidlet.localeAr)) {
                  n = 12;
               }
               if (lowerCase.equals(AppMidlet.localeFr)) {
                  n = 4;
               }
               if (lowerCase.equals(AppMidlet.localeDe)) {
                  n = 5;
               }
               if (lowerCase.equals(AppMidlet.localeNl)) {
                  n = 6;
               }
               if (lowerCase.equals(AppMidlet.localeEs) || lowerCase.equals(AppMidlet.localeEsEs) || lowerCase.equals(AppMidlet.localeEsMx)) {
                  n = 7;
               }
               if (lowerCase.equals(AppMidlet.localeFi)) {
                  n = 8;
               }
               if (lowerCase.equals(AppMidlet.localeIt)) {
                  n = 9;
               }
            }
            // The default is assigned first, so every failed match below leaves it in place.
            AppMidlet.localeCode = AppSettings.localeCode;
            if (n > 0) {
               // Plain en (11) resolves to whichever of enuk or enus appears first in
               // AppSettings.languages. Example: {fr, enus, enuk} gives 1. If neither is listed, n
               // stays 11.
               if (n == 11) {
                  for (int i = 0; i < AppSettings.languages.length; ++i) {
                     if ("enuk".equals(AppSettings.languages[i])) {
                        n = 2;
                        break;
                     }
                     if ("enus".equals(AppSettings.languages[i])) {
                        n = 1;
                        break;
                     }
                  }
               }
               // Spanish resolves to 10 if esmx comes before es in AppSettings.languages,
               // otherwise to 7.
               if (n == 7) {
                  for (int j = 0; j < AppSettings.languages.length; ++j) {
                     if ("esmx".equals(AppSettings.languages[j])) {
                        n = 10;
                        break;
                     }
                     if ("es".equals(AppSettings.languages[j])) {
                        n = 7;
                        break;
                     }
                  }
               }
               // n indexes StringTable.codes with values up to 12. The code is adopted only if
               // AppSettings.languages lists it, and otherwise the default stays and localeFound
               // stays false.
               final String s = StringTable.codes[n];
               for (int k = 0; k < AppSettings.languages.length; ++k) {
                  if (s.equals(AppSettings.languages[k])) {
                     AppMidlet.localeCode = s;
                     AppMidlet.localeFound = true;
                     break;
                  }
               }
            }
            // listMode 1 discards the detection result and forces the default code.
            if (AppSettings.listMode == 1) {
               AppMidlet.localeCode = AppSettings.localeCode;
            }
            // localeBySmsc overrides everything above: enuk for a +44 SMSC, otherwise fr.
            if (AppSettings.localeBySmsc) {
               if (isUkSmsc()) {
                  AppMidlet.localeCode = "enuk";
               }
               else {
                  AppMidlet.localeCode = "fr";
               }
            }
         }
      }
      if (AppSettings.showStatus) {
         // he and ar both get HebrewInputMode as the primary layout.
         if (AppMidlet.localeCode.equals("he") || AppMidlet.localeCode.equals("ar")) {
            this.primaryLayout = new HebrewInputMode(false);
         }
         else {
            this.primaryLayout = new TextInputHelper(false);
         }
         // A secondary layout exists only when secondLocaleCode is non-empty and differs from the
         // default locale code.
         if (!AppSettings.secondLocaleCode.equals("") && !AppSettings.secondLocaleCode.equals(AppSettings.localeCode)) {
            // A second locale of he or ar gets HebrewInputMode unless the chosen locale is already
            // that same code.
            if ((AppSettings.secondLocaleCode.equals("he") && !AppMidlet.localeCode.equals("he")) || (AppSettings.secondLocaleCode.equals("ar") && !AppMidlet.localeCode.equals("ar"))) {
               this.secondaryLayout = new HebrewInputMode(false);
            }
            else if (AppMidlet.localeCode.equals("ar") && AppSettings.localeCode.equals("he")) {
               this.secondaryLayout = new TextInputHelper(false);
            }
            else if (AppMidlet.localeCode.equals("u2") && AppSettings.localeCode.equals("he")) {
               this.secondaryLayout = new HebrewInputMode(false);
            }
            else if (AppMidlet.localeCode.equals("ar") || ((!AppSettings.localeCode.equals("he") || AppMidlet.localeCode.equals("he")) && (!AppSettings.localeCode.equals("ar") || AppMidlet.localeCode.equals("ar")))) {
               if ("enuk".equals("ar")) {
                  this.secondaryLayout = new TextInputHelper(true);
               }
               else {
                  this.secondaryLayout = new TextInputHelper(false);
               }
            }
            else {
               this.secondaryLayout = new HebrewInputMode(false);
            }
         }
         else {
            this.secondaryLayout = null;
         }
         this.applyLocale();
      }
      else {
         // Without showStatus only the configured default picks the primary layout, and both
         // branches below leave secondaryLayout null, so applyLocale labels just the primary.
         if (AppSettings.localeCode.equals("he") || AppSettings.localeCode.equals("ar")) {
            this.primaryLayout = new HebrewInputMode(false);
         }
         else {
            this.primaryLayout = new TextInputHelper(false);
         }
         if (!AppSettings.secondLocaleCode.equals("")) {
            this.secondaryLayout = null;
         }
         else {
            this.secondaryLayout = null;
         }
         this.applyLocale();
      }
      // configureFonts runs only after both layouts are assigned and labelled.
      this.configureFonts();
      // Runs last, after the layouts are labelled and fonts configured.
      this.initApplication();
   }
   
   /**
    * Defaults is bound to the subclass's RMS stores before loading, so getRmsStores must already
    * return a usable table; Defaults.language must be non-null because run calls equals on it.
    */
   protected void initSettings() {
      Defaults.init(this.getRmsStores());
      Defaults.load();
      AppMidlet.localeCode = Defaults.language;
   }
   
   protected abstract void configureFonts();
   
   /**
    * Every property is optional, and a missing one keeps the existing value. One try covers all of
    * them, so a non-numeric value such as Corridor-Radius "abc" throws NumberFormatException; it
    * is printed, and every later property, including the sound timing fallbacks, is skipped.
    */
   protected void loadAppSettings() {
      try {
         // serverBySmsc picks the server by SMSC region. Otherwise Param-Server is used directly.
         if (AppSettings.serverBySmsc) {
            Defaults.serverUrl = this.chooseServer();
         }
         else {
            Defaults.serverUrl = AppSettings.server;
         }
         final String appVersion = this.getAppProperty("Application-Version");
         if (appVersion != null) {
            Defaults.appVersion = appVersion;
         }
         final String softwareVersion = this.getAppProperty("Software-Version");
         if (softwareVersion != null) {
            Defaults.softwareVersion = softwareVersion;
         }
         final String buildNumber = this.getAppProperty("Build-Number");
         if (buildNumber != null) {
            Defaults.buildNumber = buildNumber;
         }
         final String resourceNumber = this.getAppProperty("Resource-Number");
         if (resourceNumber != null) {
            Defaults.resourceNumber = resourceNumber;
         }
         final String loggerLevel = this.getAppProperty("Param-Logger-Level");
         if (loggerLevel != null) {
            Defaults.loggerLevel = Integer.valueOf(loggerLevel);
         }
         final String corridorRadius = this.getAppProperty("Corridor-Radius");
         if (corridorRadius != null) {
            Defaults.corridorRadius = Integer.parseInt(corridorRadius);
         }
         final String originRadius = this.getAppProperty("Origin-Radius");
         if (originRadius != null) {
            Defaults.originRadius = Integer.parseInt(originRadius);
         }
         final String destinationRadius = this.getAppProperty("Destination-Radius");
         if (destinationRadius != null) {
            Defaults.destinationRadius = Integer.parseInt(destinationRadius);
         }
         // SOUND_TIMING_SLOPE feeds ServerParams.minTickRate, and 420 is used when it is absent.
         final String soundTimingSlope = this.getAppProperty("SOUND_TIMING_SLOPE");
         if (soundTimingSlope != null) {
            ServerParams.minTickRate = Integer.parseInt(soundTimingSlope);
         }
         else {
            ServerParams.minTickRate = 420;
         }
         final String soundTimingIntercept = this.getAppProperty("SOUND_TIMING_INTERCEPT");
         if (soundTimingIntercept != null) {
            ServerParams.maxTickRate = Integer.parseInt(soundTimingIntercept);
         }
         else {
            // A missing SOUND_TIMING_INTERCEPT gives 0.
            ServerParams.maxTickRate = 0;
         }
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }
   
   protected abstract void initApplication();
   
   /**
    * The primary case reads primaryLayout, so call this only after run has built the layouts; with
    * no secondary layout the result is enuk.
    */
   public final String getLocaleTag(final boolean primary) {
      String s;
      if (primary) {
         s = this.primaryLayout.pattern;
      }
      else if (this.secondaryLayout == null) {
         s = "enuk";
      }
      else {
         s = this.secondaryLayout.pattern;
      }
      return s;
   }
   
   protected void pauseApp() {
   }
   
   /**
    * controller starts null, so it must be assigned before the MIDlet is destroyed.
    */
   protected void destroyApp(final boolean unconditional) {
      this.controller.close(true);
   }
   
   public abstract LookupTable getRmsStores();
   
   /**
    * Returns the stores from getRmsStores on each call.
    */
   public LookupTable getResourceStores() {
      return this.getRmsStores();
   }
   
   public abstract Profile createLocationSource();
   
   public abstract Player createResources();
   
   public abstract String getAppId();
   
   public abstract String getDeviceName();
   
   public final String getAppTitle() {
      return this.getAppId();
   }
   
   public abstract int readDeviceIds(final byte[] codes, final String[] values);
   
   /**
    * Wall-clock milliseconds spent in System.gc; it may be 0 when the clock is coarser than the
    * collection.
    */
   public final long measureGcTime() {
      final long currentTimeMillis = System.currentTimeMillis();
      System.gc();
      return System.currentTimeMillis() - currentTimeMillis;
   }
   
   public String getOptionalText() {
      return null;
   }
   
   public abstract void setBacklight(final byte mode);
   
   /**
    * Info is posted as type 0 and warnings as type 1; showError also uses type 1 but sets the
    * error flag.
    */
   public final void showInfo(final String title, final String text) {
      this.postMessage((byte)0, title, text, false);
   }
   
   public final void showWarning(final String title, final String text) {
      this.postMessage((byte)1, title, text, false);
   }
   
   /**
    * type is ignored, so this behaves exactly like showWarning.
    */
   public final void showMessage(final String title, final String text, final int type) {
      this.postMessage((byte)1, title, text, false);
   }
   
   public final void showError(final String title, final String text) {
      this.postMessage((byte)1, title, text, true);
   }
   
   /**
    * Each message gets its own MessageThread, so callers never block. Any exception while creating
    * or starting it is swallowed, and that message is dropped.
    */
   private void postMessage(final byte type, final String title, final String text, final boolean error) {
      try {
         new MessageThread(this, type, title, error, text).start();
      }
      catch (Exception ex) {}
   }
   
   public void onResume() {
   }
   
   public final void exitApp() {
      super.notifyDestroyed();
   }
   
   public static String getEmptyString() {
      return "";
   }
   
   /**
    * Default implementation ignores both arrays and reports 0.
    */
   public byte getAudioFormat(final byte[] codes, final String[] values) {
      return 0;
   }
   
   public final void flushStore() {
      this.controller.flush();
   }
   
   /**
    * Example: SMSC +447 with serverUk set gives serverUk. A UK SMSC with serverUk null, or a
    * non-UK one with serverFr null, falls back to server, which is itself null if Param-Server was
    * absent.
    */
   public final String chooseServer() {
      final String server = AppSettings.server;
      final String serverUk = AppSettings.serverUk;
      final String serverFr = AppSettings.serverFr;
      final boolean uk = isUkSmsc();
      return (uk && serverUk != null) ? serverUk : ((!uk && serverFr != null) ? serverFr : server);
   }
   
   /**
    * Reads the SMSC property anew on each call; true only when it exists and starts with +44.
    */
   private static boolean isUkSmsc() {
      final String property = System.getProperty("wireless.messaging.sms.smsc");
      final StringBuffer sb = new StringBuffer();
      sb.append("SMSC property was extracted from the device --> ");
      sb.append(property);
      sb.toString();
      return property != null && property.startsWith("+44");
   }
   
   public abstract boolean readCellInfo(final StringBuffer mobileCountryCode, final StringBuffer mobileNetworkCode, final StringBuffer systemCountryCode, final StringBuffer systemNetworkCode, final StringBuffer locationAreaCode, final StringBuffer cellId, final StringBuffer fullCellIdentity);
   
   /**
    * Default reports location support; subclasses may override.
    */
   public boolean supportsLocation() {
      return true;
   }
   
   /**
    * Returns a new DefaultFactory on each call.
    */
   public Factory createHandler() {
      return new DefaultFactory();
   }
}
