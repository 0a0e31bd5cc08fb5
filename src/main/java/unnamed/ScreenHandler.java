/*
 * Contract for one screen's behaviour: updating from a snapshot, handling events, painting at a
 * given size, running commands, setting its focus, enabled and active flags, and drawing labels or
 * messages.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ScreenHandler 
{
    void attach(Filter filter);
    void update(Snapshot snapshot, boolean useTitle, boolean isOverlay);
    boolean handleEvent(Host host, EventBus eventBus);
    void paint(Graphics screenG, int width, int height);
    void processCommand(Command command);

    void setFocused(boolean focused);
    void setEnabled(boolean enabled);
    void setActive(boolean active);
    void showMessage(String text);
    void refresh();

    void drawLabel(int width, int height, TextFont font, String label);

}
