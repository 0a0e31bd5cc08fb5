/*
 * Provides the shared base for the navigation screens: it lays out a map overlay once, builds the
 * options menu, turns update flags from the shared NavigationState into wrapped text, compass
 * points, a maneuver icon and a GPS fix status, and offers draw helpers for subclasses to call
 * while painting. Menu selections and, on soft-key platforms, number keys both go through
 * runMenuCommand, which forwards most actions to controller.game. onUpdate calls the subclass hook
 * onUpdateFlags before anything else, and clears the flag bits it handles in the shared state
 * object. Colours come from one of two palettes, swapped by applyTheme only when the mode actually
 * changes. A hint dialog with two buttons shows while the game's timeout has pending, unexpired
 * entries, and its background panel is cached in a static field shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base screen for the navigation views.
 */
public abstract class NavigationScreen extends ItemList implements BackKeyListener {
    /**
     * Reports the flag that onUpdate sets only after game.updateFix succeeds with hints and
     * navigation enabled, and clears when the GPS status is anything other than 1 or 4.
     */
    public boolean lastGpsFix() {
        return this.lastGpsOk;
    }

    /**
     * Indexed by command number: slot i holds the item whose selection runs runMenuCommand(i), and
     * null slots are never added to the list.
     */
    protected Item[] menuItems;
    /**
     * Two percent of the reference width in integer pixels, e.g. a width of 240 gives 480 / 100 =
     * 4.
     */
    protected static final int space = (2 * ScreenMetrics.referenceWidth) / 100;
    protected static final int gap = (2 * ScreenMetrics.referenceWidth) / 100;
    /**
     * Clearance kept between the bottom of the hint dialog and the bottom of the map area.
     */
    private static int containerHeight = (4 * ScreenMetrics.referenceWidth) / 100;
    /**
     * Horizontal padding inside the hint dialog, and the distance of each dialog button from the
     * screen's centre line.
     */
    private static int panelGap = (10 * ScreenMetrics.referenceWidth) / 100;
    /**
     * Vertical padding inside the hint dialog: above the title, between title and message, between
     * message and buttons, and under the buttons.
     */
    private static int shoulderLeftX = (4 * ScreenMetrics.referenceWidth) / 100;
    protected SceneContext controller;
    protected Session navState;
    protected NavigationState updateFlags;
    /**
     * Used as a count of text lines: it is the line limit passed to Layout.wrap for distanceText
     * and the number of line slots that drawRouteText centres the text in.
     */
    protected int minLabelWidth;
    /**
     * Height of the band at the top that drawCompass repaints, e.g. a font height of 12 gives (12
     * + 4) * 2 = 32.
     */
    private int headerY;
    protected int infoHeight;
    protected BaseWidget mapArea;
    protected MapLayer layer;
    protected TextFont font;
    protected TextFont labelFont;
    protected TextFont smallFont;
    private TextFont titleFont;
    private TextFont textFont;
    protected int textOffsetX = 0;
    protected int textWidth = 0;
    /**
     * Full width of the route-text area; updateRouteText copies it into textWidth and then
     * subtracts room for the header icon.
     */
    protected int textWidthFull = 0;
    /**
     * Anchor point at which paintItems centres the hint text.
     */
    protected int distanceX;
    protected int distanceY;
    protected int headerWidth;
    protected int contentWidth;
    protected int viewHeight;
    /**
     * Loaded when the instance is built; its size fixes the region that handleMenuItem repaints
     * after sound is toggled.
     */
    protected Image soundOffIcon = ImageLoader.load("/i/general/sound_off.png", true);
    protected int iconX;
    protected int iconY;
    /**
     * Chosen layout mode read by onUpdate: 1 and 2 recompute the compass and its text, 3 rewraps
     * the route text, and the -1 set by refreshMenu matches no case.
     */
    protected byte state;
    private int shoulderWidth;
    private boolean nightMode;
    private int frameColor;
    private int bgColor;
    private int colorLabel;
    private int bandColor;
    private int markColor;
    /**
     * Four x,y points of the compass arrow, computed in onUpdate and both filled and outlined by
     * drawCompass.
     */
    private int[][] compassData;
    private int colorIdleFill;
    private int colorIdleStroke;
    private int colorActiveFill;
    private int colorActiveStroke;
    private TextLayout navText;
    private TextLayout distanceText;
    private TextLayout navHintText;
    /**
     * Taken from NavigationState.iconImage when flag 0x1000 arrives; when it is set, route text is
     * narrowed and shifted to make room for it.
     */
    private Image headerIcon;
    protected Image fixIcon;

    /**
     * The size of this first icon fixes the info box size in initLayout; updateManeuverIcon later
     * replaces the image but does not resize the box.
     */
    private Image maneuverIcon = ImageLoader.load("/i/maneuver/D11.png", true);

    protected Image gpsOffIcon = ImageLoader.load("/i/general/gps_off.png", true);
    /**
     * One FixInfo reused for every update, so no new object is made per GPS sample.
     */
    private FixInfo lastFix;
    private boolean lastGpsOk = false;
    protected int backPresses;
    protected char[] distanceChars;
    protected char[] unitChars;
    private short navSoftBtnWidth;
    private short infoBoxHeight;
    private int infoBoxX;
    private int infoBoxY;
    private int maneuverX;
    private int maneuverY;
    private int distanceTextX;
    private int distanceTextY;
    private int distanceAnchor;
    private int unitTextX;
    private int unitTextY;
    private Image navSoftBtnBgActive;
    private Image navSoftBtnBg;
    protected int navHintX;
    protected int navHintY;
    protected int navHintAnchor;
    protected boolean dialogShown = false;
    private char[] dialogTitle;
    private char[] dialogText;
    /**
     * Static, so it is shared by all instances; it is cleared whenever night mode is toggled or
     * the dialog is hidden, so the next draw rebuilds it with the current size and colours.
     */
    private static Image cachedDialog = null;
    private int navDialogX;
    private int navDialogY;
    private int navDialogWidth;
    private int navDialogHeight;
    private ImageLabelItem navBtnHighlight;
    private ImageLabelItem navBtnBack;
    /**
     * Read once per instance; it selects the string ids for the menu and dialog and decides
     * whether handleKeyPressed reacts to number keys at all.
     */
    private boolean navSoftKeys = ((Engine) engine).platform.hasSoftKeys();

    /**
     * The content argument must be a SceneContext, or the cast fails; navState and updateFlags are
     * cached references into the controller's session, so flag bits cleared here are cleared for
     * every reader of that state.
     */
    public NavigationScreen(int i, Content content) {
        super(i, null);
        this.controller = (SceneContext) content;
        navState = this.controller.session;
        updateFlags = navState.navigationState;

        compassData = new int[4][2];
        this.font = ServerParams.senaryBuffer;
        this.labelFont = this.font;
        this.smallFont = ServerParams.senaryBuffer;
        this.titleFont = ServerParams.quaternaryBuffer;
        // Room for two lines of the main font, each with 4 pixels of padding.
        this.headerY = (this.font.height + 4) << 1;
        this.lastFix = new FixInfo();
        this.nightMode = false;

        this.textFont = ServerParams.quinaryBuffer;
    }

    /**
     * Needs mapArea and viewWidth set and maneuverIcon loaded, because the sizes below are read from
     * them. It ends by calling applyTheme(true), which assigns the palette on first use because
     * the nightMode field starts false.
     */
    protected final void initLayout() {
        // Map-area width less two pixels, e.g. left 0 and right 240 give 238.
        int distanceWidth = (mapArea.right - mapArea.left) - 2;
        Layout.wrap(590, font, 2, distanceWidth);

        navText = new TextLayout();
        distanceText = new TextLayout();
        navHintText = new TextLayout();

        headerIcon = null;

        // Eight percent of the view width for the side margins of the header, e.g. 240 << 3 =
        // 1920, and 1920 / 100 = 19.
        this.shoulderWidth = (this.viewWidth << 3) / 100;

        // Right edge of the info box, one space plus one pixel inside the right edge of the map.
        int x = mapArea.right - space - 1;

        int y = mapArea.top + gap;

        int w1 = mapArea.left + space + 1;

        // One column for the maneuver icon and one for a distance as wide as "88.8", each padded
        // by two spaces; e.g. an icon of 32, space 4 and a text width of 24 give 32 + 8 + 24 + 8 =
        // 72.
        this.navSoftBtnWidth = (short) (maneuverIcon.getWidth() + (space << 1) + this.smallFont.measure("88.8") + (space << 1));

        int h1 = this.smallFont.getHeight();
        // These models need extra room for the first label line
        String platformName = ((Engine) engine).platform.getName();
        // The platform name is matched by substring, so any name that contains either token gets
        // the extra 14 pixels.
        if (platformName.indexOf("SonyEricssonX123") >= 0 || platformName.indexOf("SonyEricssonC90") >= 0) {
            h1 += 14;
        }
        // One small-font line plus one title-font line plus two gaps, e.g. 12 + 16 + 8 = 36.
        this.infoBoxHeight = (short) (h1 + this.titleFont.height + (gap << 1));

        // The box is raised so the maneuver icon always fits: with an icon 40 pixels high and a
        // gap of 4, the 36 above becomes 40 + 8 + 1 = 49.
        if (this.infoBoxHeight < (short) (maneuverIcon.getHeight() + (gap << 1) + 1)) this.infoBoxHeight = (short) (maneuverIcon.getHeight() + (gap << 1) + 1);

        int width1 = maneuverIcon.getWidth() + (space << 1);

        int width2 = this.smallFont.measure("88.8") + (space << 1);

        // Both translucent backgrounds are built once here; drawInfoBox only chooses between them
        // by night mode.
        this.navSoftBtnBgActive = Layout.createPanel(this.navSoftBtnWidth, this.infoBoxHeight, 16185336, 200);
        this.navSoftBtnBg = Layout.createPanel(this.navSoftBtnWidth, this.infoBoxHeight, 0, 100);

        // The box is right-aligned, so its left edge sits one full box width to the left of x.
        this.infoBoxX = x - this.navSoftBtnWidth;
        this.infoBoxY = y;

        // Centre of the icon column, and the vertical middle of the box.
        this.maneuverX = this.infoBoxX + (width1 / 2);
        this.maneuverY = this.infoBoxY + (this.infoBoxHeight / 2);

        // The distance text is centred in the right-hand column, half that column's width left of
        // the box's right edge.
        this.distanceTextX = x - (width2 / 2);
        this.distanceTextY = y;
        this.unitTextX = this.distanceTextX;
        // The unit text sits one small-font line plus one gap below the distance, and moves down
        // by the same 14 pixels as h1 on the matched platforms.
        this.unitTextY = this.distanceTextY + this.smallFont.getHeight() + gap;
        if (platformName.indexOf("SonyEricssonX123") >= 0 || platformName.indexOf("SonyEricssonC90") >= 0) {
            this.unitTextY += 14;
        }
        this.distanceAnchor = w1 + (width2 / 2);
        this.smallFont.getHeight();

        // The dialog geometry and strings are only prepared when hints are enabled; drawDialog and
        // the pointer handlers read them only under that same setting.
        if (AppConfig.showHints) {
            this.navHintX = mapArea.left + space;
            this.navHintY = mapArea.top + gap;
            this.navHintAnchor = Graphics.TOP | Graphics.LEFT;
            this.dialogTitle = Layout.toBuffer(StringTable.getChars(343));
            char[] c;
            if (this.navSoftKeys) c = StringTable.getChars(344);
            else c = StringTable.getChars(345);
            this.dialogText = Layout.toBuffer(c);

            // The buttons must exist before their sizes are measured below; the null check also
            // stops a repeated call from adding a second pair to the list.
            if (this.navBtnHighlight == null || this.navBtnBack == null) this.createButtons();

            // Width is the widest of title, message and the two buttons with 2 * panelGap between
            // them, then panelGap of padding on each side; e.g. a text width of 150, buttons of 60
            // and panelGap 24 give max(150, 168) + 48 = 216.
            int w = Math.max(this.textFont.measure(this.dialogTitle), this.textFont.measure(this.dialogText));
            w = Math.max(w, (panelGap * 2) + this.navBtnHighlight.width + this.navBtnBack.width);
            this.navDialogWidth = w + (panelGap << 1);
            // Title and message are one body-font line each, with shoulderLeftX above, between
            // and below them and under the buttons.
            this.navDialogHeight = (this.textFont.height << 1) + (4 * shoulderLeftX) + this.navBtnHighlight.height;

            // Centred horizontally, with its bottom edge containerHeight above the bottom of the
            // map area.
            this.navDialogX = (this.viewWidth - this.navDialogWidth) / 2;
            this.navDialogY = (mapArea.bottom - containerHeight) - this.navDialogHeight;

            // The buttons start below the title, the message and three paddings, which leaves the
            // fourth padding counted in navDialogHeight under them.
            int y2 = this.navDialogY + (this.textFont.height << 1) + (3 * shoulderLeftX);
            this.navBtnHighlight.top = this.navBtnBack.top = y2;
            this.navBtnHighlight.bottom = this.navBtnBack.bottom = this.navBtnHighlight.top + this.navBtnHighlight.height;

            // Both buttons get the larger width, so the pair stays symmetric.
            int width = (this.navBtnBack.width > this.navBtnHighlight.width) ? this.navBtnBack.width : this.navBtnHighlight.width;
            this.navBtnHighlight.width = this.navBtnBack.width = width;

            // The highlight button ends panelGap left of centre and the back button starts
            // panelGap right of it, so the gap between them is 2 * panelGap, as reserved in the
            // width above.
            this.navBtnHighlight.right = (this.viewWidth / 2) - panelGap;
            this.navBtnHighlight.left = this.navBtnHighlight.right - this.navBtnHighlight.width;

            this.navBtnBack.left = (this.viewWidth / 2) + panelGap;
            this.navBtnBack.right = this.navBtnBack.left + this.navBtnBack.width;
        }

        this.applyTheme(true);
    }

    /**
     * Items are added in slot order 0 to 13, so the slot number is both the menu position and the
     * command number, and the cursor starts on the first added item.
     */
    protected final void buildMenu() {
        this.menuItems = new Item[14];

        // The sound item starts without text; refreshMenu and handleMenuItem set its label from
        // the current sound setting.
        this.menuItems[1] = new Item(null, 0);
        if (this.navSoftKeys) {
            this.menuItems[2] = new Item((short) (511));
            // Slots 6 and 7 are created only under the same condition, and refreshMenu relies on
            // this pairing.
            if (AppConfig.showHints && UserSettings.navEnabled) {
                this.menuItems[7] = new Item((short) (428));
            }
            this.menuItems[5] = new Item((short) (440));
            this.menuItems[3] = new Item((short) (437));
            this.menuItems[3] = new Item((short) (437));

            if (AppConfig.showHints && UserSettings.navEnabled) {
                this.menuItems[6] = new Item((short) (430));
            }
        } else {
            this.menuItems[2] = new Item((short) (512));
            if (AppConfig.showHints && UserSettings.navEnabled) {
                this.menuItems[7] = new Item((short) (429));
            }
            this.menuItems[5] = new Item((short) (441));
            this.menuItems[3] = new Item((short) (438));
            this.menuItems[3] = new Item((short) (438));
            if (AppConfig.showHints && UserSettings.navEnabled) {
                this.menuItems[6] = new Item((short) (431));
            }
        }
        this.menuItems[4] = new Item((short) (513));
        this.menuItems[9] = new Item((short) (539));
        this.menuItems[10] = new Item((short) (540));
        this.menuItems[8] = new Item(null);
        this.menuItems[13] = new Item((short) (443));

        this.menuItems[11] = new Item(null);
        this.menuItems[12] = new Item((short) (371));

        // The search entry exists only when search is allowed, so slot 0 may be empty.
        if (AppConfig.allowSearch) {
            this.menuItems[0] = new Item((short) (395));
        }

        // Empty slots are skipped, so list positions can differ from slot numbers when an optional
        // item is missing.
        for (int i = 0; i < 14; i++) {
            if (this.menuItems[i] != null) {
                this.addMenuItem(this.menuItems[i]);
            }
        }

        this.setCursor(0);
    }

    /**
     * Reapplies the palette, resets the layout mode, lets the subclass rebuild its scene, and then
     * brings every toggle label in line with the current settings.
     */
    public void refreshMenu() {
        this.applyTheme(UserSettings.nightMode);
        this.state = -1;
        this.prepareScene();
        // Saves the selected index so it is kept in the user settings.
        UserSettings.setMenuIndex(this.getSelectedIndex());

        // Slot 7 is never checked for null here because buildMenu creates it under the same
        // condition as slot 6.
        if (this.menuItems[6] != null) {
            if (this.controller.game.isReady() && this.navState.debug) {
                this.menuItems[6].checked = true;
                this.menuItems[7].checked = true;
            } else {
                this.menuItems[6].checked = false;
                this.menuItems[7].checked = false;
            }
        }

        if (this.menuItems[11] != null) {
            // The label names the mode the item switches to, chosen from two string ids by the
            // current night-mode setting.
            int bt = (UserSettings.nightMode) ? 515 : 514;
            this.menuItems[11].setText(StringTable.get(bt));
            this.menuItems[11].mode = 2;
        }

        if (this.menuItems[1] != null) {
            int snd = (UserSettings.soundOn) ? 524 : 522;
            this.menuItems[1].setText(StringTable.get((short) snd));
        }
        if (this.menuItems[8] != null) {
            int noGPS = (UserSettings.autoRecenter) ? 542 : 541;
            this.menuItems[8].setText(StringTable.get(noGPS));
        }

    }

    /**
     * Looks the item up by reference; when it is found, i holds its slot, and when it is not
     * found, i ends at 14, so no command runs and no label changes.
     */
    protected final void handleMenuItem(Item item) {
        int i;
        for (i = 0; i < 14; i++) {
            if (item == this.menuItems[i]) {
                this.runMenuCommand(i);
                break;
            }
        }

        // Labels are refreshed after the command runs, so they show the setting after the toggle.
        if (i == 11) item.setText(StringTable.get((UserSettings.nightMode) ? 515 : 514));

        if (i == 1) {
            this.menuItems[1].setText(StringTable.get((UserSettings.soundOn) ? 524 : 522));
            updateDisplay();
            // Repaints a square 2 pixels larger than the sound-off icon that ends at (iconX,
            // iconY), e.g. a 16 by 16 icon gives an 18 by 18 region up and to the left of that
            // point.
            int w = this.soundOffIcon.getWidth() + 2;
            int h = this.soundOffIcon.getHeight() + 2;
            this.repaintRegion(this.iconX - w, this.iconY - h, w, h);
        }
        if (i == 8)
            item.setText(StringTable.get((UserSettings.autoRecenter) ? 542 : 541));
    }

    /**
     * Only events of type 2 are handled, and only on platforms with soft keys; 49 to 57 are the
     * key codes of the digits 1 to 9, which run commands 2, 3, 5, 6 and 7 for keys 1, 2, 5, 7 and
     * 9.
     */
    protected final void handleKeyPressed(int type, int keyCode) {
        if (type != 2) return;
        if (navSoftKeys) {
            switch (keyCode) {
                case 35: // # - pause the timer while the dialog is shown
                    if (AppConfig.showHints && this.dialogShown) {
                        this.controller.game.timeout.pauseTimer();
                        return; // Consume input
                    }
                    break;
                case 48: // 0 - resume the timer
                    if (AppConfig.showHints) {
                        this.controller.game.timeout.resumeTimer();
                        return; // Consume input
                    }
                    break;
                case 49:
                    this.runMenuCommand(2);
                    return;
                case 50:
                    this.runMenuCommand(3);
                    return;
                // Keys 4 and 8 are consumed without any action.
                case 52:
                    return;
                case 53:
                    this.runMenuCommand(5);
                    return;
                case 54:
                    // Key 6 is consumed only while the screen type is 400.
                    if (this.type == 400) return;
                    break;
                case 55:
                    this.runMenuCommand(6);
                    return;
                case 56:
                    return;
                case 57:
                    this.runMenuCommand(7);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches a menu slot number to its action; slots 6 and 7 also need the session's debug
     * flag, and an unknown slot does nothing.
     */
    private void runMenuCommand(int i) {
        switch (i) {
            case 0: {
                if (AppConfig.allowSearch) {
                    ((Engine) engine).showScreen(null);
                }
                break;
            }
            case 1: {
                this.engine.setSound(!UserSettings.soundOn);
                return;
            }
            case 2: {
                this.controller.game.showMenu();
                return;
            }
            case 3: {
                this.controller.game.runCommand(403);
                return;
            }
            case 4: {
                final GameState gameState = this.controller.game;
                gameState.navigator.setActive(false);
                return;
            }
            case 5:
                this.controller.game.runCommand(404);
                return;
            case 6: {
                if (AppConfig.showHints && UserSettings.navEnabled && this.navState.debug) {
                    this.controller.game.runCommand(800);
                    return;
                }
                break;
            }
            case 7: {
                if (AppConfig.showHints && UserSettings.navEnabled && this.navState.debug) {
                    this.controller.game.recalc();
                    return;
                }
                break;
            }
            case 8: {
                final SceneContext controller = this.controller;
                // Flips the setting, stores it through the controller's preferences, and marks the
                // settings as changed.
                UserSettings.autoRecenter = !UserSettings.autoRecenter;
                controller.prefs.setAutoRecenter(UserSettings.autoRecenter);
                UserSettings.settingsDirty = true;
                return;
            }
            case 9: {
                this.controller.game.runCommand(401);
                return;
            }
            case 10: {
                this.controller.game.runCommand(400);
                return;
            }
            case 11: {
                final GameState gameState = this.controller.game;
                // Toggles the setting and passes it to the navigator display; this screen's own
                // palette changes on the next applyTheme call from refreshMenu or onResume.
                UserSettings.nightMode = !UserSettings.nightMode;
                gameState.navigator.display.setNightMode(UserSettings.nightMode);
                gameState.messenger.flush();
                // Dropping the cached panel makes drawDialog rebuild it in the new mode's fill and
                // alpha.
                cachedDialog = null;
                return;
            }
            case 12: {
                this.controller.game.runCommand(101);
                return;
            }
            case 13: {
                this.controller.game.quit();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Forwards a soft-left command (type 2) with the selected index to the game.
     */
    protected final void onSoftLeft(int commandId) {
        if (commandId != 2) return;

        if (this.controller.game != null) this.controller.game.notifyKeyDown(this.getSelectedIndex());
    }

    /**
     * Mirrors onSoftLeft, reporting a key release with the selected index for command type 2.
     */
    protected final void onSoftRight(int commandId) {
        if (commandId != 2) return;

        if (this.controller.game != null) this.controller.game.notifyKeyUp(this.getSelectedIndex());
    }

    /**
     * Brings the palette and maneuver icon up to date after the screen is shown again, then marks
     * the sound item checked and redraws.
     */
    public final void onResume() {
        super.onResume();
        this.applyTheme(UserSettings.nightMode);
        this.updateManeuverIcon();
        if (this.menuItems != null && this.menuItems[1] != null) {
            this.menuItems[1].checked = true;
            this.updateDisplay();
        }
    }

    /**
     * Returns at once when the mode is unchanged, so the colours are only rewritten on a real
     * switch.
     */
    private void applyTheme(boolean nightMode) {
        if (this.nightMode == nightMode) return;

        if (this.layer != null) this.layer.setNightMode(nightMode);

        // A configured value of exactly 0xff000000 is replaced by a built-in default; any other
        // value is used as it is.
        this.borderColor = (AppConfig.colorBorder == 0xff000000) ? 0x00445054 : AppConfig.colorBorder;
        this.textColor = (AppConfig.colorText == 0xff000000) ? 0x00FFFFFF : AppConfig.colorText;


        if (nightMode) {
            this.selectedTextColor = 16185336;
            this.mutedColor = 9611967;
            this.colorSelectedText = 1914697;
            this.colorIdleFill = 16768256;
            this.colorIdleStroke = 0;
            this.colorActiveFill = 7309504;
            this.colorActiveStroke = 3821955;
            this.bgColor = 16381423;
            this.colorLabel = 0;
            this.frameColor = 12244460;
            this.bandColor = 15528179;
            this.markColor = 14352384;
        } else {
            this.selectedTextColor = 0;
            this.mutedColor = 10987431;
            this.colorSelectedText = 16777215;
            this.colorIdleFill = 16768256;
            this.colorIdleStroke = 4564953;
            this.colorActiveFill = 9097717;
            this.colorActiveStroke = 4564953;
            this.bgColor = 337998;
            this.colorLabel = 16777215;
            this.frameColor = 10987431;
            this.bandColor = 0;
            this.markColor = 0xFFFFFF;
        }

        // The mode is recorded only after the colours are set, so the early return compares
        // against the palette that is actually in use.
        this.nightMode = nightMode;
    }

    protected abstract void prepareScene();

    /**
     * Gives the speed of the last fix, or 0 when hints or navigation are off or there is no
     * current fix.
     */
    public final int currentSpeed() {
        return (AppConfig.showHints && UserSettings.navEnabled && this.lastGpsOk) ? this.lastFix.speed : 0;
    }

    protected final void onUpdate(int flags) {
        // The subclass sees the raw flags before this method clears any bits in the shared state.
        this.onUpdateFlags(flags);

        // The header icon must be taken before updateRouteText runs, because the text width
        // depends on whether an icon is present.
        if ((flags & 0x1000) != 0) {
            NavigationState state = this.updateFlags;
            state.flags &= ~0x1000;
            this.headerIcon = state.iconImage;
        }

        this.updateRouteText(flags, false);

        // The hint is wrapped to a single line as wide as headerWidth.
        if ((flags & 4) != 0) {
            NavigationState state = this.updateFlags;
            state.flags &= ~4;
            this.navHintText.setText(state.hint);
            Layout.wrap(this.navHintText, this.labelFont, 1, this.headerWidth);
        }

        this.updateManeuverIcon();

        // Track whether a recent GPS fix is available
        if (AppConfig.showHints && UserSettings.navEnabled) {
            // Route text is rewrapped only when the fix status flips, not on every update.
            if (this.navState.gps.status != 1 && this.navState.gps.status != 4) {
                if (this.lastGpsOk) {
                    this.lastGpsOk = false;
                    this.updateRouteText(0, true);
                }
            } else if (this.controller.game.updateFix(this.lastFix, this.navState.gps.time)) {
                // The fix icon is shown only when the fix is at most 1000 apart from the GPS time,
                // e.g. 5000 - 4200 = 800 keeps it and 5000 - 3900 = 1100 drops it.
                if (this.navState.gps.time - this.lastFix.time <= 1000) {
                    this.fixIcon = ImageLoader.load(FixInfo.iconPath(this.lastFix.iconId), true);
                } else {
                    this.fixIcon = null;
                }
                if (!this.lastGpsOk) {
                    this.lastGpsOk = true;
                    this.updateRouteText(0, true);
                }
            } else if (this.lastGpsOk) {
                this.lastGpsOk = false;
                this.updateRouteText(0, true);
            }
        } else if (this.lastGpsOk) {
            this.lastGpsOk = false;
            this.updateRouteText(0, true);
        }

        // Show the dialog while the timeout has unexpired pending entries
        if (AppConfig.showHints) {
            // The dialog shows when entries are pending and the timeout either has no expiry (-1)
            // or expires in the future, e.g. an expiry 300 ahead of the current time.
            boolean shown = false;
            if (this.controller.game.timeout.pending != null
                    && (this.controller.game.timeout.expiresAt == -1L
                    || this.controller.game.timeout.expiresAt - System.currentTimeMillis() > 0L)) {
                shown = true;
            }
            // The buttons are created lazily here too, because this can run before initLayout has
            // made them.
            if (this.navBtnHighlight == null || this.navBtnBack == null) this.createButtons();
            if (shown) {
                this.navBtnHighlight.enabled = false;
                this.navBtnBack.enabled = false;
            } else {
                this.navBtnHighlight.enabled = true;
                this.navBtnBack.enabled = true;
            }
            this.dialogShown = shown;
        }

        switch (this.state) {
            case 1:
            case 2: {
                // Text width minus the margins on both sides
                int textAreaW = this.contentWidth - ((this.shoulderWidth + 6) << 1);
                this.navText.setText(this.updateFlags.getText());
                Layout.wrap(this.navText, this.font, 5, textAreaW);

                int x = (this.contentWidth / 2);
                // The compass is centred horizontally and placed halfway between the top band and
                // the bottom of the header.
                int y = (this.headerY + this.infoHeight) / 2;

                this.updateFlags.flags &= ~0x100;
                int h = this.updateFlags.heading;
                // The arrow reaches one third of the map height from the centre, and its tail
                // reaches a quarter of that, e.g. a height of 300 gives 100 and 25.
                int l = this.mapArea.height / 3;
                int ll = l / 4;
                int sin = MathUtil.sin(h * 1000000) / 1000;
                int cos = MathUtil.cos(h * 1000000) / 1000;
                // Point 0 is the tip along the heading and point 2 is the short tail opposite it;
                // points 1 and 3 are the wings at angles 225 - h and -45 - h, computed with sin
                // and cos swapped.
                this.compassData[0][0] = x + ((l * cos) / 100000);
                this.compassData[0][1] = y - ((l * sin) / 100000);
                this.compassData[1][0] = x + (((MathUtil.sin((225 - h) * 1000000) / 1000) * l) / 100000);
                this.compassData[1][1] = y - (((MathUtil.cos((225 - h) * 1000000) / 1000) * l) / 100000);
                this.compassData[2][0] = x - ((ll * cos) / 100000);
                this.compassData[2][1] = y + ((ll * sin) / 100000);
                this.compassData[3][0] = x + (((MathUtil.sin((-45 - h) * 1000000) / 1000) * l) / 100000);
                this.compassData[3][1] = y - (((MathUtil.cos((-45 - h) * 1000000) / 1000) * l) / 100000);
                break;
            }
            case 3:
                // In mode 3, the route text is rewrapped only when flag 0x400 is set, and that bit
                // is cleared in the shared state.
                if ((flags & 0x400) != 0) {
                    // Text width minus the margins on both sides
                    int textAreaW = this.contentWidth - ((this.shoulderWidth + 6) << 1);
                    this.updateFlags.flags &= ~0x400;
                    this.navText.setText(this.updateFlags.routeText);
                    Layout.wrap(this.navText, this.font, 5, textAreaW);
                    return;
                }
                break;
            default:
                break;
        }
    }

    protected abstract void onUpdateFlags(int flags);

    /**
     * Rewraps the distance text when forced by a fix change or when flag 2 is set; the width is
     * reset from textWidthFull each time, so the icon room is never subtracted twice.
     */
    private void updateRouteText(int flags, boolean fixUpdate) {
        if (fixUpdate || (flags & 2) != 0) {
            this.textWidth = this.textWidthFull;
            // Room for the icon is taken from both sides to keep the text centred, e.g. 200 - (20
            // + 6) * 2 = 148.
            if (this.headerIcon != null) this.textWidth -= (this.headerIcon.getWidth() + 6) << 1;

            this.distanceText.setText(this.updateFlags.getText());
            Layout.wrap(this.distanceText, this.font, this.minLabelWidth, this.textWidth);
        }
    }

    protected final void drawRouteText(Graphics graphics, int borderColor) {
        int iconRight = -1;
        if (this.headerIcon != null) {
            // The icon is centred vertically in the block of minLabelWidth text lines, starting 2
            // pixels down.
            int yb = 2 + (this.minLabelWidth * this.font.height >> 1);
            iconRight = this.textOffsetX + this.headerIcon.getWidth() + 6;

            graphics.drawImage(this.headerIcon, this.textOffsetX, yb, Graphics.VCENTER | Graphics.LEFT);
        }
        int w1 = iconRight;

        if (this.distanceText.hasLines()) {
            graphics.setColor(borderColor);
            // Centres the wrapped lines inside the minLabelWidth slots, e.g. 3 slots, 1 line and a
            // font height of 12 give y = 2 + 12 = 14.
            int y = 2 + (((this.minLabelWidth - this.distanceText.lineCount) * this.font.height) >> 1);
            // With an icon, the text is centred in the area that starts right of the icon; without
            // one, it is centred from textOffsetX.
            int x = (w1 <= 0) ? (this.textOffsetX + (this.textWidth / 2)) : (w1 + (this.textWidth / 2));
            final int h = this.font.height;

            // draw returns a non-negative value while lines remain, and each line is drawn one
            // font height lower.
            while (this.distanceText.draw(graphics, this.font, x, y, Graphics.TOP | Graphics.HCENTER) >= 0) {
                y += h;
            }
        }
    }

    /**
     * Draws the single wrapped hint line centred on distanceX and distanceY.
     */
    protected final void paintItems(Graphics graphics) {
        // Draw the hint text
        if (this.navHintText.hasLines()) {
            graphics.setColor(colorSelectedText);
            this.navHintText.draw(graphics, this.labelFont, this.distanceX, this.distanceY, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Paints the header panel between the side margins: the fill, a 30-pixel band at the top, a
     * marker in the band, the wrapped navigation text below it, then a double frame.
     */
    protected final void drawHeader(Graphics graphics) {
        int left = 0 + this.shoulderWidth;
        int right = 0 + this.contentWidth - this.shoulderWidth;
        int top = this.shoulderWidth;
        int bottom = this.infoHeight;

        graphics.setColor(bgColor);
        graphics.fillRect(left, top, right - left, bottom - top);

        graphics.setColor(bandColor);
        graphics.fillRect(left, top, right - left, top + 30 - top);

        graphics.setColor(markColor);
        int x = (left + right) / 2;
        int y = this.shoulderWidth + 4;
        // Three stacked rectangles 8, 6 and 4 pixels wide, each 5 high, then a 6 by 6 square
        // starting 2 pixels below them, all centred on x.
        graphics.fillRect(x - 4, y, 8, 5);
        y += 5;
        graphics.fillRect(x - 3, y, 6, 5);
        y += 5;
        graphics.fillRect(x - 2, y, 4, 5);
        y += 7;
        graphics.fillRect(x - 3, y, 6, 6);

        graphics.setColor(colorLabel);
        // Header text uses the body font with 5 extra pixels per line and starts 5 pixels below
        // the band.
        final int lineHeight = ServerParams.quinaryBuffer.height + 5;
        x = this.contentWidth / 2;
        y = this.shoulderWidth + 30 + 5;

        if (this.navText.hasLines()) {
            while (this.navText.draw(graphics, ServerParams.quinaryBuffer, x, y, Graphics.TOP | Graphics.HCENTER) >= 0) {
                y += lineHeight;
            }
        }


        graphics.setColor(frameColor);
        left = 0 + this.shoulderWidth;
        right = 0 + this.contentWidth - this.shoulderWidth;
        top = this.shoulderWidth;
        // The frame stops 4 pixels above the bottom of the fill, and the second rectangle inset by
        // one pixel doubles its thickness.
        bottom = this.infoHeight - 4;
        graphics.drawRect(left, top, right - left, bottom - top);
        graphics.drawRect(left + 1, top + 1, right - left - 2, bottom - top - 2);
        // The band's lower edge is also drawn twice, at 30 and 31 pixels below the top margin.
        int lineY = this.shoulderWidth + 30;
        graphics.drawLine(left, lineY, right, lineY);
        graphics.drawLine(left, lineY + 1, right, lineY + 1);
    }

    /**
     * Fills the arrow as two triangles sharing the edge from point 0 to point 2, outlines it with
     * the stroke colour of the chosen state, then repaints the top band and its text.
     */
    protected final void drawCompass(Graphics graphics, boolean fillColor) {
        int color;
        int color2;
        if (fillColor) {
            color = this.colorActiveFill;
            color2 = this.colorActiveStroke;
        } else {
            color = this.colorIdleFill;
            color2 = this.colorIdleStroke;
        }

        graphics.setColor(color);
        graphics.fillTriangle(this.compassData[0][0], this.compassData[0][1], this.compassData[1][0], this.compassData[1][1], this.compassData[2][0], this.compassData[2][1]);
        graphics.fillTriangle(this.compassData[0][0], this.compassData[0][1], this.compassData[2][0], this.compassData[2][1], this.compassData[3][0], this.compassData[3][1]);

        graphics.setColor(color2);
        this.drawArrows(graphics);
        // The outline is drawn three times for thickness: in place, one pixel left and one pixel
        // down. The last shift takes compassData back to its points, so repaints do not move it.
        this.shiftArrows(-1, 0);
        this.drawArrows(graphics);
        this.shiftArrows(1, 1);
        this.drawArrows(graphics);
        this.shiftArrows(0, -1);

        // The band is painted after the arrow, so any part of the arrow reaching into the top
        // headerY pixels is covered.
        graphics.setColor(this.bgColor);
        graphics.fillRect(0, 0, this.viewWidth, this.headerY);
        graphics.setColor(this.frameColor);
        graphics.drawLine(0, this.headerY, this.viewWidth, this.headerY);
        graphics.setColor(this.colorLabel);
        int y = 0 + 4;
        int x = this.contentWidth / 2;
        if (this.navText.hasLines()) {
            final int h = this.font.height;
            while (this.navText.draw(graphics, this.font, x, y, Graphics.TOP | Graphics.HCENTER) >= 0) {
                y += h;
            }
        }
    }

    /**
     * Draws the closed outline; the modulo links the last point back to point 0.
     */
    private void drawArrows(Graphics graphics) {
        int to, from;
        int length = this.compassData.length;
        for (from = 0; from < length; from++) {
            to = (from + 1) % length;
            graphics.drawLine(this.compassData[from][0], this.compassData[from][1], this.compassData[to][0], this.compassData[to][1]);
        }
    }

    /**
     * Moves all four points in place; every caller has to undo its shifts, as drawCompass does.
     */
    private void shiftArrows(int shiftX, int shiftY) {
        int length = this.compassData.length;
        for (int i = 0; i < length; i++) {
            this.compassData[i][0] += shiftX;
            this.compassData[i][1] += shiftY;
        }
    }

    /**
     * Calls dispose on the shared SceneContext each time this screen is hidden.
     */
    public void onHide() {
        super.onHide();
        this.controller.dispose();
    }

    public final void onCreate() {
    }

    /**
     * The subclass rebuilds its scene before the list is laid out again, so the layout uses the
     * new scene.
     */
    public final void onClose() {
        this.prepareScene();
        super.relayout();
    }

    protected final void goBack() {
        this.controller.game.quit();
    }

    protected final void fireKey(int type) {
        final SceneContext controller = this.controller;
        // Sends only for type 2, and only while the session is paused and the messenger is open.
        if (type == 2 && controller.session.paused && controller.messenger.isOpen()) {
            controller.messenger.send(controller.session.history, controller.session.counter, 0);
        }
    }

    /**
     * Reloads the maneuver icon for the current icon id.
     */
    private void updateManeuverIcon() {
        int iconId = this.updateFlags.getIconId();
        // An id of -1 keeps the current icon; any other id loads the icon that matches the current
        // night mode.
        if (iconId != -1) {
            this.maneuverIcon = this.engine.loadIcon(iconId, null, UserSettings.nightMode);
        }
    }


    protected final void drawInfoBox(Graphics graphics) {
        // Each panel was built once in initLayout, so switching night mode only changes which one
        // is drawn.
        if (UserSettings.nightMode) {
            graphics.drawImage(this.navSoftBtnBgActive, this.infoBoxX, this.infoBoxY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(this.navSoftBtnBg, this.infoBoxX, this.infoBoxY, Graphics.TOP | Graphics.LEFT);
        }
        // The frame is drawn one pixel outside the panel on the top and left.
        Layout.drawFrame(graphics, this.infoBoxX - 1, this.infoBoxY - 1, this.infoBoxX + this.navSoftBtnWidth, this.infoBoxY + this.infoBoxHeight, 0, 0);

        if (this.maneuverIcon != null) {
            graphics.drawImage(this.maneuverIcon, this.maneuverX, this.maneuverY, Graphics.HCENTER | Graphics.VCENTER);
        }

        graphics.setColor(this.colorSelectedText);
        // distanceChars and unitChars must be set before the first draw, because
        // their lengths are read here.
        this.smallFont.drawText(this.distanceChars, graphics, 0, this.distanceChars.length, this.distanceTextX, this.distanceTextY, Graphics.TOP | Graphics.HCENTER);
        this.titleFont.drawText(this.unitChars, graphics, 0, this.unitChars.length, this.unitTextX, this.unitTextY, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the GPS fix icon when a recent fix is available.
     */
    protected final void drawFixIcon(Graphics graphics) {
        if (this.lastGpsOk && this.fixIcon != null) {
            graphics.drawImage(this.fixIcon, this.navHintX, this.navHintY, this.navHintAnchor);
        }
    }
    /**
     * The panel is built on first draw and cached; its fill and alpha follow the night mode in
     * effect at that moment.
     */
    protected final void drawDialog(Graphics graphics) {
        if (this.dialogShown) {
            Image dialogImage = cachedDialog;

            if (dialogImage == null) {
                int fillColor = UserSettings.nightMode ? 16185336 : 0;
                int alpha = UserSettings.nightMode ? 200 : 100;
                dialogImage = Layout.createPanel(this.navDialogWidth, this.navDialogHeight, fillColor, alpha);
                cachedDialog = dialogImage;
            }

            graphics.drawImage(dialogImage, this.navDialogX, this.navDialogY, Graphics.TOP | Graphics.LEFT);

            Layout.drawFrame(graphics, this.navDialogX - 1, this.navDialogY - 1, this.navDialogX + this.navDialogWidth, this.navDialogY + this.navDialogHeight, 0, 0);

            graphics.setColor(colorSelectedText);

            int x = this.viewWidth / 2;

            // The title starts one padding below the dialog top, and the message follows one line
            // plus one padding later.
            int y = this.navDialogY + shoulderLeftX;

            this.textFont.drawText(this.dialogTitle, graphics, x, y, Graphics.TOP | Graphics.HCENTER);
            y += this.textFont.height + shoulderLeftX;
            this.textFont.drawText(this.dialogText, graphics, x, y, Graphics.TOP | Graphics.HCENTER);
        } else {
            // Clear the cached panel so it is rebuilt when shown again
            cachedDialog = null;
        }
    }

    /**
     * Timer key 1 counts one back press down and relays out the list; the method always returns
     * false.
     */
    public final boolean onTimer(int keyValue) {
        switch (keyValue) {
            case 1: {
                this.backPresses--;
                this.relayout();
            }
            break;
            default:
                break;
        }

        return false;
    }

    /**
     * Types 3 and 4 match the first arguments used for the two buttons in createButtons; a press
     * only repaints the pressed button, and only while the dialog is shown.
     */
    protected final void onPointerPressed(BaseWidget item, int x, int y) {
        switch (item.type) {
            case 3:
                // Repaint the pressed dialog button
                if (AppConfig.showHints && this.dialogShown) {
                    this.repaintRegion(item.left, item.top, item.width, item.height);
                    return;
                }
                break;
            case 4:
                // Repaint the pressed dialog button
                if (AppConfig.showHints && this.dialogShown) {
                    this.repaintRegion(item.left, item.top, item.width, item.height);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releasing button 3 selects it and resumes the timeout; releasing button 4 selects it and
     * pauses the timeout.
     */
    protected final void onPointerReleased(BaseWidget item, int x, int y) {
        switch (item.type) {
            case 3:
                if (AppConfig.showHints && this.dialogShown) {
                    this.select(3, false);
                    this.controller.game.timeout.resumeTimer();
                    return;
                }
                break;
            case 4:
                if (AppConfig.showHints && this.dialogShown) {
                    this.select(4, false);
                    this.controller.game.timeout.pauseTimer();
                }
                break;
            default:
                break;
        }
    }

    protected final void onPointerMoved(BaseWidget item, int x, int y) {
    }

    /**
     * Clears the selection whenever a panel closes.
     */
    protected final void onPanelClose(BaseWidget item) {
        this.select(-1, false);
    }

    /**
     * Both buttons get the same size: the widest label, with a floor of 40, plus four spaces, and
     * 26 pixels high; e.g. labels of 30 and 50 with space 4 give 50 + 16 = 66.
     */
    private void createButtons() {
        char[] btn1Text = StringTable.getChars(346);
        int btn1W = this.textFont.measure(btn1Text);

        char[] btn2Text = StringTable.getChars(347);
        int btn2W = this.textFont.measure(btn2Text);

        int minW = 40;
        if (btn1W > minW) minW = btn1W;
        if (btn2W > minW) minW = btn2W;
        int btnW = minW + (space << 2);

        this.navBtnHighlight = new ImageLabelItem(3, 0, 1);
        this.navBtnHighlight.setFlag(8, true);
        this.navBtnHighlight.setText(btn1Text, -1);
        this.navBtnHighlight.setSize(btnW, 26);
        this.navBtnHighlight.enabled = true;
        // Adding the buttons to the list is what lets pointer events reach them with their types 3
        // and 4.
        this.addItem(this.navBtnHighlight);

        this.navBtnBack = new ImageLabelItem(4, 0, 1);
        this.navBtnBack.setFlag(8, true);
        this.navBtnBack.setText(btn2Text, -1);
        this.navBtnBack.setSize(btnW, 26);
        this.navBtnBack.enabled = true;
        this.addItem(this.navBtnBack);
    }
}
