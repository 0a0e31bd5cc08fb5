/*
 * Hosts the application on Samsung touch devices, using the device model read at construction to
 * pick fonts and padding, the application id and the kind of engine store. startApp runs the
 * one-time setup once: it creates the display and bridge canvas and sets the audio format before
 * handing over to the base class. initApplication builds the AppController's collaborators and
 * then sets the static request, connection and engine state. It then loads preferences and either
 * shows an activation or language screen, shows a message, or starts the controller. Much of the
 * state is shared through static fields of ServerParams, Defaults, Requests, Events and Engine.
 */
package midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

import unnamed.ActivationScreen;
import unnamed.AppController;
import unnamed.AppListener;
import unnamed.Arrows;
import unnamed.BaseMidlet;
import unnamed.BridgeImpl;
import unnamed.Cache;
import unnamed.AppSettings;
import unnamed.Connection;
import unnamed.Defaults;
import unnamed.Dismissable;
import unnamed.Engine;
import unnamed.EventDispatcher;
import unnamed.Events;
import unnamed.FontSet;
import unnamed.GpsSource;
import unnamed.Index;
import unnamed.MainCanvas;
import unnamed.Messages;
import unnamed.Preferences;
import unnamed.Reporter;
import unnamed.Requests;
import unnamed.Scheduler;
import unnamed.Screens;
import unnamed.ServerParams;
import unnamed.Storage;
import unnamed.TextInputForm;
import unnamed.Tracer;

/**
 * Main for Samsung Touch.
 */
public class SamsungTouch extends BaseMidlet implements AppListener {
    
    /**
     * The associated Canvas.
     */
    private MainCanvas bridge = null;
    
    /**
     * Initialize Samsung Touch.
     */
    public SamsungTouch() {
        // A device without the property gets an empty model, which matches no model below and
        // gives getAppId the same fallback as a missing one.
        deviceModel = System.getProperty("device.model");
        if (deviceModel == null) deviceModel = "";
    }
    
    /**
     * Java callback to start the MIDlet.
     */    
    protected void startApp() {
        // The guard keeps setup to one run even though the platform calls startApp again after
        // each pauseApp; the wait and the clearing of suspended below run on every call.
        if (!started) {
            super.prepare();
            String appVersion = super.getAppProperty("Application-Version");
            // Outside debug mode the status display is always turned off, which later sends
            // initApplication down its non-status branch.
            if (!AppSettings.debugMode) AppSettings.showStatus = false;
            display = Display.getDisplay(this);
            // The field is typed as MainCanvas, but the concrete canvas is a BridgeImpl bound to
            // this MIDlet and its display.
            bridge = new BridgeImpl(this, display);
            bridge.setup(this, appVersion);
            // The audio format is set before finishStart so that it is already in place when the
            // base class finishes starting.
            audioExtension = ".mp3";
            audioMimeType = "audio/mpeg";
            super.finishStart();
        }
        try {
            // Each call blocks the calling thread for three seconds before clearing suspended; if
            // the sleep is interrupted, suspended keeps its previous value.
            Thread.sleep(3000);
            suspended = false;
        }
        catch (InterruptedException t) {
        }
    }
    
    /**
     * Java callback to pause the MIDlet.
     */    
    protected void pauseApp() {
        // Pausing only raises the flag; no resources are released here.
        suspended = true;
    }
    
    /*
     * ==== PROPERTIES ====
     */    
    
    /**
     * The device model.
     */
    private String deviceModel;
    
    /**
     * True if the device is an S830.
     */
    public final boolean isS830Device() {
        // A substring match, so any model string containing S830 counts, whatever its prefix or
        // suffix.
        return deviceModel.indexOf("S830") >= 0;
        }
        /*
         * ==== PROTECTED METHODS ====
         */
        
        /**
         * Configures arrows and fonts for this device.
         */
    protected final void configureFonts() {
        // True for models containing S830, M760 or F480, and the arrows are then set up with the
        // negated flag.
        boolean MONOTYPE_8 = deviceModel.indexOf("S830") >= 0 ||
                deviceModel.indexOf("M760") >= 0 ||
                deviceModel.indexOf("F480") >= 0;
        Arrows.setup(screenWidth, screenHeight, !MONOTYPE_8);
        // 2 for any model containing S562 and 0 for all others.
        int FONT_RENDERING_BUGS = deviceModel.indexOf("S562") == -1 ? 0 : 2;
        int ADDITIONAL_PADDING = 0;
        // The first match wins: S850 gives 7, S830 or S562 gives 2, S800 gives 1 and anything else
        // gives 0. For example, a model "SGH-S562" ends up with rendering value 2 and padding 2.
        if (deviceModel.indexOf("S850") >= 0) ADDITIONAL_PADDING = 7;
        else if (deviceModel.indexOf("S830") >= 0 ||
                deviceModel.indexOf("S562") >= 0) ADDITIONAL_PADDING = 2;
        else if (deviceModel.indexOf("S800") >= 0) ADDITIONAL_PADDING = 1;
        
        // Starts equal to FONT_RENDERING_BUGS but is passed as a separate argument, because on the
        // emulator it becomes -1 while the other becomes 0.
        int fontRenderingBugs = deviceModel.indexOf("S562") == -1 ? 0 : 2;
        if (emulator) {
            FONT_RENDERING_BUGS = 0;
            ADDITIONAL_PADDING = 0;
            fontRenderingBugs = -1;
            }
        // Six font sets are built, plain and bold in small, medium and large sizes, and all of
        // them share the same device corrections.
        ServerParams.primaryBuffer = new FontSet(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), FONT_RENDERING_BUGS, ADDITIONAL_PADDING, 0, fontRenderingBugs);
        ServerParams.secondaryBuffer = new FontSet(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), FONT_RENDERING_BUGS, ADDITIONAL_PADDING, 0, fontRenderingBugs);
        ServerParams.tertiaryBuffer = new FontSet(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE), FONT_RENDERING_BUGS, ADDITIONAL_PADDING, 0, fontRenderingBugs);
        ServerParams.quaternaryBuffer = new FontSet(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), FONT_RENDERING_BUGS, ADDITIONAL_PADDING, 0, fontRenderingBugs);
        ServerParams.quinaryBuffer = new FontSet(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), FONT_RENDERING_BUGS, ADDITIONAL_PADDING, 0, fontRenderingBugs);
        ServerParams.senaryBuffer = new FontSet(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE), FONT_RENDERING_BUGS, ADDITIONAL_PADDING, 0, fontRenderingBugs);
        
        // Only on the emulator does the medium plain set inherit from ServerParams.connected.
        if (emulator) ServerParams.secondaryBuffer.inherit(ServerParams.connected);
        ServerParams.logLevel = 4;
        }
        
        /**
         * Initialize the application with the given settings.
         */
    protected final void initApplication() {
        String appName = super.getAppProperty("Application-Name");
        AppController appController = new AppController(this, appName);
        controller = appController;
        appController.storage = new Storage();
        appController.storage.attach(appController);
        appController.canvas = bridge;
        // The canvas is enabled as soon as it is attached, before the dispatcher, screens and
        // connection exist.
        appController.canvas.setEnabled(true);
        appController.eventDispatcher = new EventDispatcher(appController);
        // The dispatcher is also published statically so that code without a controller reference
        // can post events.
        Events.dispatcher = appController.eventDispatcher;
        appController.scheduler = new Scheduler();
        // The base URL is computed once here and shared by Requests and Connection below.
        String baseUrl = appController.server.getBaseUrl(true);
        appController.cache = new Cache();
        appController.index = new Index();
        Requests.baseUrl = baseUrl;
        Requests.setPath("/s/");
        Requests.setServer(appController.server.address);
        // Screens are initialised only after the controller has its storage, canvas, dispatcher,
        // scheduler, cache and index.
        Screens.init(appController);
        Tracer.setLog(appController.logger);
        Reporter.setLog(appController.logger);
        Connection.create(appController.context, baseUrl);
        // The connection is created with the controller context and started at once, before
        // preferences are loaded.
        Connection.getInstance().start();
        GpsSource.reset();
        appController.closing = false;
        // The bridge receives the controller before its menus, view and size are set.
        bridge.setController(controller);
        bridge.initMenuItems(null, null, null, null);
        bridge.resetView(false);
        // The layout size uses the bold medium font set, so configureFonts must already have
        // filled ServerParams.quinaryBuffer.
        bridge.setSize(screenWidth, screenHeight, ServerParams.quinaryBuffer);
        ServerParams.paused = false;
        
        // The engine keeps a store that knows both this host and the engine itself.
        Engine.instance = new Engine();
        // The store and the engine point at each other, and the store also knows this MIDlet as
        // its host.
        Engine.instance.store = createStore();
        Engine.instance.store.setHost(this);
        Engine.instance.store.setEngine(Engine.instance);
        
        // Preferences are read only after storage has been attached to the controller.
        appController.preferences = (Preferences) appController.storage.load();
        appController.needsSetup = appController.checkNeedsSetup();
        if (appController.needsSetup) appController.logger.enable("timing");
        if (appController.needsSetup && AppSettings.showStatus) {
            // Because && binds tighter than ||, screen 214 is shown when there is more than one
            // language and no default language, and either listMode is 0 or listMode is 2 with no
            // locale found.
            if (AppSettings.languages.length > 1 && Defaults.language.length() == 0 && (AppSettings.listMode == 0 || AppSettings.listMode == 2 && !localeFound)) {
                appController.showScreen(214);
                return;
            }
            ActivationScreen screen = (ActivationScreen) appController.getScreen(214);
            // A result other than 0 or 1 means the locale was accepted: it is saved as changed and
            // the controller starts without further screens.
            int result = screen.validate(localeCode);
            if (result != 0 && result != 1) {
                Defaults.savedLocale = localeCode;
                Defaults.changed = true;
                appController.start();
                return;
            }
            // A result of 1 in listMode 2 returns to screen 214; any other result of 0 or 1 shows
            // message 48 with the application name substituted.
            if (result == 1 && AppSettings.listMode == 2) appController.showScreen(214);
            else appController.showMessage(null, Messages.format(48, "<app_name>", ServerParams.appName), 4);
        }
        else {
            if (appController.needsSetup) {
                // Without the status display, setup uses a fresh screen with id 1000, validated
                // against the controller's locale instead of the MIDlet locale.
                ActivationScreen screen = new ActivationScreen(1000, appController);
                screen.prepare();
                boolean startNow = true;
                int result = screen.validate(appController.getLocale(true));
                // Results 0 and 1 show message 48 and suppress the start; any other result starts
                // the controller.
                if (result == 0 || result == 1) {
                    appController.showMessage(null, Messages.format(48, "<app_name>", ServerParams.appName), 4);
                    startNow = false;
                }
                if (startNow) appController.start();
                return;
            }
            appController.start();
        }
        }

    /**
     * Get the application Id for this host.
     */
    public final String getAppId() {
        // The emulator always reports one fixed id, whatever the model.
        if (emulator) return "SAMSUNG_TOUCH_EMULATOR";
        String str = null;
        if (deviceModel != null) {
            int length;
            // Only the text before the first slash is kept: a model "SGH-F480/XX" gives
            // "SAMSUNGTOUCH_SGH-F480".
            if ((length = deviceModel.indexOf("/")) >= 0) str = deviceModel.substring(0, length);
            else str = deviceModel;
            }
        // An empty model, or one beginning with a slash, falls back to
        // "SAMSUNGTOUCH_SAMSUNG_TOUCH".
        if (str == null || str.length() == 0) str = "SAMSUNG_TOUCH";
        return "SAMSUNGTOUCH_" + str;
        }
        
        /**
         * Load host-specific application settings.
         */
    protected final void loadAppSettings() {
        try {
            if (AppSettings.serverBySmsc) Defaults.serverUrl = chooseServer();
            else Defaults.serverUrl = AppSettings.server;
            String param;
            // Each application property overrides its default only when present, so absent
            // properties leave the Defaults values untouched.
            if ((param = super.getAppProperty("Application-Version")) != null) Defaults.appVersion = param;
            if ((param = super.getAppProperty("Software-Version")) != null) Defaults.softwareVersion = param;
            if ((param = super.getAppProperty("Build-Number")) != null) Defaults.buildNumber = param;
            // A non-numeric value throws here and is caught below, which skips every later
            // property and the tick rates.
            if ((param = super.getAppProperty("Param-Logger-Level")) != null) Defaults.loggerLevel = Integer.valueOf(param);
            if ((param = super.getAppProperty("Corridor-Radius")) != null) Defaults.corridorRadius = Integer.parseInt(param);
            if ((param = super.getAppProperty("Origin-Radius")) != null) Defaults.originRadius = Integer.parseInt(param);
            if ((param = super.getAppProperty("Destination-Radius")) != null) Defaults.destinationRadius = Integer.parseInt(param);
            if ((param = super.getAppProperty("Resource-Number")) != null) Defaults.resourceNumber = param;
        // The tick rates are set only when every property above parsed without an exception.
        ServerParams.minTickRate = 420;
        ServerParams.maxTickRate = 0;
        }
        catch (Exception t) {
            t.printStackTrace();
            }
        }
        
        /**
         * Get the cell and tower info for the device, if able.
         */
        public final boolean readCellInfo(StringBuffer mobileCountryCode, StringBuffer mobileNetworkCode, StringBuffer systemCountryCode, StringBuffer systemNetworkCode, StringBuffer locationAreaCode, StringBuffer cellId, StringBuffer fullCellIdentity) {
            String mcc = System.getProperty("MCC");
            String mnc = System.getProperty("MNC");
            String systemMcc = System.getProperty("system.mcc");
            String systemMnc = System.getProperty("system.mnc");
            String lac = System.getProperty("LAC");
            String cellIdentity = System.getProperty("CELLID");
        // Returns false at once when the platform exposes none of the six properties.
        if (mcc == null && mnc == null && systemMcc == null && systemMnc == null && lac == null && cellIdentity == null) return false;
        if (mcc != null) mobileCountryCode.append(mcc);
        if (mnc != null) mobileNetworkCode.append(mnc);
        if (systemMcc != null) systemCountryCode.append(systemMcc);
        if (systemMnc != null) systemNetworkCode.append(systemMnc);
        if (lac != null) locationAreaCode.append(lac);
        // The full identity goes into its buffer, and cellId keeps the value modulo 65536:
        // "131075" gives 131075 % 65536 = 3. The parse reads the whole buffer, so any text the
        // caller left in it is included, and a non-numeric identity throws NumberFormatException
        // to the caller.
        if (cellIdentity != null && cellIdentity.length() > 0) {
            fullCellIdentity.append(cellIdentity);
            cellId.append(Integer.toString(Integer.parseInt(fullCellIdentity.toString()) % 65536));
                }
        // Also returns false when the properties exist but every buffer is still empty, for
        // example when each property is an empty string.
        if (mobileCountryCode.length() <= 0 && mobileNetworkCode.length() <= 0 && systemCountryCode.length() <= 0 && systemNetworkCode.length() <= 0 && locationAreaCode.length() <= 0 && cellId.length() <= 0 && fullCellIdentity.length() <= 0) return false;
        return true;
        }
        
        /**
         * Create the Dismissable store for the engine.
         */
    public final Dismissable createStore() {
        Dismissable s = null;
        // Models containing S850 get the form built with false; all others use the no-argument
        // constructor.
        if (deviceModel.indexOf("S850") >= 0) s = new TextInputForm(false);
        else s = new TextInputForm();
        ((TextInputForm) s).titlePrefix = "__HIDDEN:";
        return s;
        }
        }
