/*
 * Shows the source's prompt text, wrapped to the content width and centred vertically when it
 * fits, and refreshes it on a repeating timer. onShow sets the title, fills the text, starts the
 * timer when delayMs is positive and sets the state from source.state: -1, 7 with a confirm
 * command for 1, or 7. A timer tick, a command or action 2 refills the text and restarts the
 * timer. When the prompt is empty, the controller is refreshed instead, or, for action 2 with
 * state -1, the source retries.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextScreen extends Screen implements BackKeyListener {

    private TextLayout textField;
    private TimerTask timer;
    private LocationSource source;
    private Item confirmCommand;
    private TextFont textFont = ServerParams.quinaryBuffer;

    public TextScreen(Content model) {
        super(2, ServerParams.appName);
        source = (LocationSource) model;
        textField = new TextLayout();
    }

    public final void initItems() {
        super.initItems();
        confirmCommand = new Item((short) 381, -1);
    }

    public final void onShow() {
        super.setTitle(source.prompt, -1);
        fillText();
        if (source.delayMs > 0) {
            // The old timer is cancelled first so that only one runs.
            TaskScheduler.cancel(timer);
            timer = TaskScheduler.submit(null, this, source.delayMs);
        }
        needsRedraw = true;
        updateLayout();

        if (source.state == -1) {
            setState(-1);
            return;
        }
        if (source.state == 1) {
            setState(7);
            setCommand(confirmCommand);
            return;
        }
        setState(7);
    }

    /**
     * An empty prompt returns false and leaves the previous text; the wrap width leaves a margin
     * on both sides.
     */
    private boolean fillText() {
        String msg = source.getPrompt();
        if (!"".equals(msg)) {
            textField.setText(msg);
            Layout.wrap(textField, textFont, 500, contentWidth() - (MARGIN << 1));
            return true;
        }
        return false;
    }

    protected final void paintContent(Graphics g) {
        int ypos = 0;
        if (super.beginClip(g) && textField.hasText()) {
            // Two extra lines are counted: 3 lines of 12 px make 60, and a 100 px viewport starts
            // the text at 20.
            int height = (textField.lineCount + 2) * textFont.lineHeight;
            // center the text vertically when it fits
            if (height < viewportHeight()) {
                ypos = (viewportHeight() - height) / 2;
            }
            g.setColor(foregroundColor);
            ypos = drawItemWithAlign(textField, textFont, MARGIN, ypos, textFont.lineHeight,
                    true);
        }
        super.paintContent(g, ypos);
    }

    public final boolean onTimer(int action) {
        if (fillText()) {
            TaskScheduler.cancel(timer);
            timer = TaskScheduler.submit(null, this, source.delayMs);
            restartTimer();
        } else {
            controller.refresh(true);
        }
        return false;
    }

    public final void onHide() {
        TaskScheduler.cancel(timer);
        timer = null;
    }

    public final void onCommand(Item cmd) {
        if (fillText()) {
            TaskScheduler.cancel(timer);
            timer = TaskScheduler.submit(null, this, source.delayMs);
            restartTimer();
        } else {
            controller.refresh(true);
        }
        // Confirm also goes back through the base onBack, skipping this class's override, which
        // only refreshes.
        if (cmd == confirmCommand) {
            super.onBack();
        }
    }

    protected final void onAction(int action) {
        if (action == 2) {
            if (fillText()) {
                TaskScheduler.cancel(timer);
                timer = TaskScheduler.submit(null, this, source.delayMs);
                restartTimer();
            } else {
                if (source.state == -1) {
                    source.retry();
                } else {
                    controller.refresh(true);
                }
            }
        }
    }

    protected final void onBack() {
        controller.refresh(true);
    }
}
