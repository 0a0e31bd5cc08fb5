/*
 * Builds a directions menu whose header shows the current location description and icon, followed
 * by four command buttons and a list of route actions, all driven by a DirectionsController cast
 * from the engine. initItems creates the buttons, measures the address header and adds the menu
 * items. onActivate then refreshes the route, puts the current destination on the first button and
 * focuses the second. Button commands and item selections are dispatched by id or array index to
 * controller.navigate or to Engine calls. A current-versus-original route check guards the save,
 * send, open and map actions, and update rebuilds the header text only when the controller's
 * travel mode changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectionsScreen extends Menu {

    /**
     * The value scales with ScreenMetrics.scale as a percentage, e.g. scale 150 gives 8*150/100 =
     * 12. It is later narrowed to a byte for button weights.
     */
    private static final int PADDING = 8 * ScreenMetrics.scale / 100;
    private DirectionsController controller;
    private char[] addressChars;
    private Image addressImage;
    private Item[] menuItems;
    private TextFont addressFont;
    private Image locationIcon;
    private int addressAreaHeight;
    private CommandButton[] buttons;

    public DirectionsScreen(int id, GameContext engine) {
        // The engine is cast to DirectionsController, so any other GameContext passed here throws
        // ClassCastException.
        super(id, null, 2);
        setTitle(StringTable.get(248), -1);
        controller = (DirectionsController) engine;
        baseY = 0;
        selectedIndex = 0;
    }

    public final void initItems() {
        super.initItems();
        super.prepareLayout();
        locationIcon = ImageLoader.load("/i/general/my_location.png");
        // Index 0 is the start button, labelled in onActivate. Indices 1 to 3 carry the drive,
        // walk and show-on-map icons, share one width and map to command ids 1 to 3 in onCommand.
        buttons = new CommandButton[4];
        CommandButton startCmd = new CommandButton(this, 0);
        startCmd.setPadding(2, 0, 0, 0);
        startCmd.weight--;
        buttons[0] = startCmd;
        CommandButton endCmd = new CommandButton(this, 1);
        endCmd.setPadding(1, 0, 1, 0);
        endCmd.weight = (byte) PADDING;
        endCmd.setMinWidth(8, true);
        endCmd.setIcon(ImageLoader.load("/i/general/nav_drive.png"), true);
        endCmd.setAction(445, 0, -1);
        buttons[1] = endCmd;
        CommandButton walkCmd = new CommandButton(this, 2);
        walkCmd.setPadding(1, 0, 1, 0);
        walkCmd.weight = (byte) PADDING;
        walkCmd.setMinWidth(8, true);
        walkCmd.setIcon(ImageLoader.load("/i/general/nav_walk.png"), true);
        // The walk button's action takes the current default mode. onActivate sets it again, so a
        // changed default is picked up each time the screen opens.
        walkCmd.setAction(Defaults.getDefaultMode(), 2, -1);
        buttons[2] = walkCmd;
        CommandButton mapCmd = new CommandButton(this, 3);
        mapCmd.setPadding(1, 0, 1, 0);
        mapCmd.weight = (byte) PADDING;
        mapCmd.setMinWidth(8, true);
        mapCmd.setIcon(ImageLoader.load("/i/general/nav_show_on_map.png"), true);
        mapCmd.setAction(464, 0, -1);
        buttons[3] = mapCmd;
        // Buttons 1 to 3 get a common width: the widest preferred width, but never less than two
        // thirds of the screen. For example, width 240 with a widest button of 120 gives 160 for
        // all three. Button 0 keeps its own size.
        int maxWidth = 0;
        for (int j = 1; j < 4; j++) {
            if (buttons[j] != null && maxWidth < buttons[j].preferredWidth()) {
                maxWidth = buttons[j].preferredWidth();
            }
        }
        if (maxWidth < width * 2 / 3) {
            maxWidth = width * 2 / 3;
        }
        for (int k = 1; k < 4; k++) {
            if (buttons[k] != null) {
                buttons[k].setWidth(maxWidth, -1);
            }
        }
        for (int idx = 0; idx < 4; idx++) {
            if (buttons[idx] != null) {
                addCommand(buttons[idx]);
            }
        }

        addressChars = Layout.toChars(engine.describeLocation(false, 1));
        addressImage = engine.getLocationIcon();
        // quinaryBuffer is used when the comparison holds. quaternaryBuffer is the fallback
        // whenever the text would not fit beside the icon with one spare pixel.
        int selIdx = getSelectedIndex();
        if (selIdx > ServerParams.quinaryBuffer.height) {
            addressFont = ServerParams.quinaryBuffer;
        } else {
            addressFont = ServerParams.quaternaryBuffer;
        }
        if (addressFont.charsWidth(addressChars) > width - addressImage.getWidth() - 1) {
            addressFont = ServerParams.quaternaryBuffer;
        }
        // The header height is the taller of the icon and the font, plus a margin above and below
        // and one pixel for the top rule drawn in paintAddress. For example, icon 16, font 20 and
        // margin 3 give 20+6+1 = 27.
        addressAreaHeight = addressImage.getHeight();
        if (addressFont.height > addressAreaHeight) {
            addressAreaHeight = addressFont.height;
        }
        addressAreaHeight += (Bundle.margin << 1) + 1;

        setHeaderHeight(addressAreaHeight);

        // The item at index 3 is dropped unless both debugMode and allowSort are set.
        // onItemSelected matches by array position, so positions stay fixed even when an entry is
        // null.
        menuItems = new Item[7];
        menuItems[0] = new Item((short) 465);
        menuItems[1] = new Item((short) 466);
        menuItems[2] = new Item((short) 377);
        menuItems[3] = new Item((short) 374);
        menuItems[4] = new Item((short) 375);
        menuItems[5] = new Item((short) 451);
        menuItems[6] = new Item("Drive from");
        menuItems[2].slot = (byte) 2;
        if (!AppSettings.debugMode || !AppSettings.allowSort) {
            menuItems[3] = null;
        }
        // Dividers and items are added in this order to form the on-screen grouping: items 0 to 4
        // first, then 5, then item 6 between dividers.
        addDivider(6);
        for (int m = 0; m < 5; m++) {
            if (menuItems[m] != null) {
                addItem(menuItems[m]);
            }
        }
        addItem(menuItems[5]);
        addDivider(11);
        addItem(menuItems[6]);
        addDivider(10);
        addDivider(0);
    }

    protected final void paintAddress(Graphics g) {
        // Draws a rule along the top of the header, then centres the combined icon-plus-text
        // block. dx is text width plus icon width plus two margins, and startX is the block's left
        // edge, e.g. width 240 and dx 140 give startX 50.
        g.drawLine(0, 0, width, 0);
        Image addrIcon = Image.createImage(addressImage);
        char[] text = addressChars;
        int y = 0 + (addressAreaHeight >> 1);
        int dx = addressFont.charsWidth(text) + addrIcon.getWidth() + (Bundle.margin << 1);
        int startX = (width - dx) >> 1;

        // The two branches mirror the layout. Without ServerParams.enabled, the text starts at
        // startX and the icon is right-anchored at startX+dx. With it, the icon is left-anchored
        // at startX and the text ends at startX+dx. In both cases the text top sits half a font
        // height above the centre line y.
        if (!ServerParams.enabled) {
            g.drawImage(addrIcon, startX + dx, y, 10);
            addressFont.drawChars(text, g, startX, y - (addressFont.height >> 1), 20);
        } else {
            g.drawImage(addrIcon, startX, y, 6);
            addressFont.drawChars(text, g, startX + dx, y - (addressFont.height >> 1), 24);
        }
    }

    public final void onActivate() {
        // Resets the route anchor to the original before refresh, so the controller recalculates
        // from the start point every time the screen is shown.
        controller.route.anchor = controller.route.original;
        controller.refresh();
        Image icon = controller.route.current.getIcon(controller.options.travelMode == 1);
        String label = engine.describe(controller.route.current, false, 2, 2);
        // Falls back to the bundled location icon when the current destination supplies none.
        if (icon == null) {
            icon = locationIcon;
        }
        buttons[0].setIcon(icon, true);
        buttons[0].setLabel(label, 0, icon == null ? -1 : 0);
        refreshAddress();
        buttons[2].setAction(Defaults.getDefaultMode(), 2, -1);
        // Focus moves to button 1 on activation, and updateHeader then syncs the traffic check
        // state.
        focus(buttons[1], false);
        updateHeader();
    }

    private void updateHeader() {
        // Acts only when some command has focus. It copies Defaults.showTraffic into item 6's
        // check mark and redraws the menu.
        Command cmd = getFocusedCommand();
        if (cmd == null) {
            return;
        }
        menuItems[6].checked = Defaults.showTraffic;
        refreshMenu();
    }

    protected final void onResume() {
        updateHeader();
    }

    protected final void onCommand(Command cmd) {
        // Command ids are the ones given to each CommandButton in initItems, 0 to 3.
        switch (cmd.commandId) {
            case 0:
                // Sets nextState to 3 before opening the picker. Picker screen 601 is fetched once
                // and cached on the controller.
                controller.nextState = 3;
                if (controller.picker == null) {
                    controller.picker = (PickerScreen) controller.app.getScreen(601);
                }
                controller.picker.open(controller);
                break;
            case 1:
                // With exactly one listing entry, mode 2 is used, and the third argument is true
                // only when large screen, sound and split preference are all on. Otherwise mode 0
                // is used.
                if (controller.route.listing.getCount() != 1) {
                    controller.navigate(0, false, false);
                } else {
                    if (DeviceInfo.hasLargeScreen && AppSettings.useSound && Defaults.preferSplit) {
                        controller.navigate(2, false, true);
                    } else {
                        controller.navigate(2, false, false);
                    }
                }
                break;
            case 2:
                controller.navigate(1, false, false);
                break;
            case 3:
                Engine eng = controller.app;
                // When current is the original route, it must be saved first, and the action stops
                // if ensureSaved fails. A current item of kind -1 shows message 79 instead of
                // opening the map.
                if (controller.route.current == controller.route.original) {
                    if (!eng.ensureSaved(true)) {
                        break;
                    }
                } else if (controller.route.current.kind == -1) {
                    eng.showMessage(null, StringTable.get(79), 4);
                    break;
                }
                eng.showOnMap(controller.route.current);
                break;
            default:
        }
    }

    public final void update() {
        controller.refresh();
        boolean modeChanged = false;
        // Copies the controller's travel mode so that the address and layout are rebuilt once per
        // actual change, not on every update.
        if (controller.mode != controller.options.travelMode) {
            controller.mode = controller.options.travelMode;
            modeChanged = true;
        }
        if (modeChanged) {
            refreshAddress();
            relayout();
        }
    }

    private void refreshAddress() {
        addressChars = Layout.toChars(engine.describeLocation(false, 1));
        addressImage = engine.getLocationIcon();
        // Switches to quaternaryBuffer only when the text no longer fits and never switches back
        // to quinaryBuffer. The header height set in initItems is not recalculated.
        if (addressFont.charsWidth(addressChars) > width - addressImage.getWidth() - 1) {
            addressFont = ServerParams.quaternaryBuffer;
        }
    }

    public final void onItemSelected(Item menuItem) {
        // Matches by identity against menuItems. An item not in the array leaves -1 and is handed
        // to the superclass.
        int itemIdx = -1;
        for (int k = 0; k < 7; k++) {
            if (menuItem == menuItems[k]) {
                itemIdx = k;
                break;
            }
        }
        switch (itemIdx) {
            case 0:
                controller.navigate(0, false, false);
                break;
            case 1:
                controller.navigate(3, false, false);
                break;
            case 2:
                // Uses the same guard as the map command: the original route must be saved, and an
                // item of kind -1 only shows message 79.
                DisplayItem current = controller.route.current;
                if (current == controller.route.original) {
                    if (!controller.app.ensureSaved(true)) {
                        break;
                    }
                } else if (current.kind == -1) {
                    controller.app.showMessage(null, StringTable.get(79), 4);
                    break;
                }
                controller.app.openItem(current, controller);
                break;
            case 3:
                DisplayItem addr = controller.route.current;
                // The title is prefilled from the item's label only for kinds 13 and 15. Other
                // kinds open the editor with an empty title.
                String title = "";
                if (addr.kind == 13 || addr.kind == 15) {
                    title = addr.getLabel(false);
                }
                controller.app.openEditor(title, "", addr);
                break;
            case 4:
                Engine eng2 = controller.app;
                // This action requires ensureLoaded rather than ensureSaved for the original
                // route, and it sends with controller.returnState.
                if (controller.route.current == controller.route.original) {
                    if (!eng2.ensureLoaded(true)) {
                        break;
                    }
                } else if (controller.route.current.kind == -1) {
                    eng2.showMessage(null, StringTable.get(79), 4);
                    break;
                }
                eng2.sendItem(controller.route.current, controller.returnState);
                break;
            case 5:
                // Makes the same split decision as command 1, but passes true as the second
                // argument.
                if (DeviceInfo.hasLargeScreen && AppSettings.useSound && Defaults.preferSplit) {
                    controller.navigate(2, true, true);
                } else {
                    controller.navigate(2, true, false);
                }
                break;
            case 6:
                controller.navigate(4, false, false);
                break;
            default:
                super.onItemSelected(menuItem);
        }
    }

    /**
     * Stops the engine and clears controller.active before the superclass closes the screen.
     */
    protected final void onClose() {
        ((Engine) engine).stop();
        controller.active = false;
        super.onClose();
    }
}
