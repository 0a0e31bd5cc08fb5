/*
 * Shows two action items below a wrapped help text, backed by a Preferences object cast from the
 * engine. onShow rebuilds both items each time and wraps the help text only once. paintContent
 * draws that text first and hands the returned spacing to the superclass. Either item applies
 * Defaults.selection and, when the needed server parameters exist, sends them through messenger
 * screen 700.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends Screen {

    private Preferences host;
    private Item[] items;
    private TextLayout helpText = null;
    private int selectedItem;

    public OptionsScreen(int id, Content engine) {
        super(id, null);
        host = (Preferences) engine;
    }

    public final void initItems() {
        super.initItems();
        // Only the array is created here; onShow fills it.
        items = new Item[2];
    }

    public final void onShow() {
        // Clears and re-adds both items on each show, so repeated shows do not duplicate them.
        clearItems();
        items[0] = new Item((short) 389, 9);
        items[1] = new Item((short) 391, 0);
        addItem(items[0]);
        addItem(items[1]);
        Defaults.ready = true;
        if (helpText == null) {
            // The wrap width is the content width minus a margin on each side, and 200 is passed
            // unchanged to Layout.wrap.
            int maxWidth = contentWidth() - (Screen.margin << 1);
            helpText = Layout.wrap(Preferences.getHelpText(), ServerParams.quinaryBuffer, 200, maxWidth);
        }
    }

    protected final void paintContent(Graphics g) {
        int spacing = 0;
        if (super.beginClip(g)) {
            int lineGap = ServerParams.quinaryBuffer.height - 1;
            g.setColor(foregroundColor);
            if (helpText != null) {
                // spacing stays 0 when clipping fails or no help text exists, and that 0 is what
                // the superclass receives.
                spacing = super.drawItem(helpText, ServerParams.quinaryBuffer, Screen.margin, 0, lineGap);
            }
        }
        super.paintContent(g, spacing);
    }

    public final void onItemSelected(Item menuItem) {
        selectedItem = -1;
        for (int j = 0; j < 2; j++) {
            if (menuItem == items[j]) {
                selectedItem = j;
                break;
            }
        }
        switch (selectedItem) {
            case 0:
                host.apply(Defaults.selection);
                // Item 0 sends params 8 and 10, and item 1 sends params 8 and 11. Nothing is sent
                // unless both params of the pair are present.
                if (ServerParams.hasParam((short) 8) && ServerParams.hasParam((short) 10)) {
                    ((Messenger) ((Engine) engine).getScreen(700)).send(ServerParams.getParam((short) 8), ServerParams.getParam((short) 10), true);
                }
                break;
            case 1:
                host.apply(Defaults.selection);
                if (ServerParams.hasParam((short) 8) && ServerParams.hasParam((short) 11)) {
                    ((Messenger) ((Engine) engine).getScreen(700)).send(ServerParams.getParam((short) 8), ServerParams.getParam((short) 11), true);
                }
                break;
            default:
                super.onItemSelected(menuItem);
                break;
        }
    }
}
