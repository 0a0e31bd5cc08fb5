/*
 * Wraps a MIDP TextBox for editing one string. configure builds or reuses the box with a title,
 * constraints and initial text, and show puts it on the display while remembering the previous
 * screen. commandAction handles the OK and clear commands, restoring the previous screen and
 * notifying the close listener. setHost must run before show, and configure before show or
 * getText, because these use the fields those calls set.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

public final class TextInputForm implements Dismissable, CommandListener, Widget {
    private TextBox textBox;
    private MIDlet midlet;
    private Displayable previousScreen;
    private CloseListener closeListener;
    private int maxLength = 64;
    private int inputMode = 0;
    private boolean clearEnabled;
    private Command clearCommand;
    private Command okCommand;
    public String titlePrefix = null;

    public TextInputForm() {
        this(true);
    }

    public TextInputForm(boolean includeClear) {
        String clearLabel = new String(Arrows.prepareChars(StringTable.getChars(411)));
        String okLabel = new String(Arrows.prepareChars(StringTable.getChars(380)));
        clearCommand = new Command(clearLabel, Command.BACK, 10);
        okCommand = new Command(okLabel, Command.OK, 10);
        clearEnabled = includeClear;
    }

    public final String getText() {
        return textBox.getString();
    }

    public final void setHost(MIDlet midlet) {
        this.midlet = midlet;
    }

    public final void onEdit(String title, String text, int type, int maxLength) {
        configure(title, text, maxLength, type);
    }

    public final void onEditDone() {
        show();
    }

    public final void show() {
        Display display = Display.getDisplay(midlet);
        previousScreen = display.getCurrent();
        display.setCurrent(textBox);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Clear empties the box and keeps it on screen without notifying the listener.
        if (command == clearCommand) {
            textBox.setString("");
            return;
        }
        if (command == okCommand) {
            // Trim trailing and leading whitespace, turning inner control characters into spaces
            String text = "";
            char[] chars = new char[textBox.size()];
            int len = chars.length;
            if (len > 0) {
                textBox.getChars(chars);
                // Walking backwards, a character at or below space that sits at the current end
                // shortens len, and any other such character becomes a space; leading ones are
                // skipped below. For example, tab, space, "ab", newline, "cd", space, space
                // becomes "ab cd".
                for (int i = len - 1; i >= 0; i--) {
                    if (chars[i] <= 32) {
                        if (i == len - 1) {
                            len--;
                        } else {
                            chars[i] = 32;
                        }
                    }
                }
            }
            // Input made only of whitespace leaves len at 0, so the empty string is stored.
            if (len > 0) {
                int start = 0;
                while (chars[start] <= 32 && ++start < len) {
                }
                if (len > start) {
                    text = new String(chars, start, len - start);
                }
            }
            textBox.setString(text);
        }
        // Every command except clear, OK included, returns to the previous screen and then
        // notifies the close listener.
        Display.getDisplay(midlet).setCurrent(previousScreen);
        if (closeListener != null) {
            closeListener.onClosed();
        }
    }

    /**
     * Type codes 11, 13 and 14 give numeric input and 12 gives phone-number input; any other code
     * gives free text with prediction off. A length of zero or less falls back to 64.
     */
    public final void configure(String title, String initialText, int maxLen, int type) {
        int mode = 0;
        switch (type) {
            case 11:
            case 13:
            case 14:
                mode = 1;
                break;
            case 12:
                mode = 2;
                break;
        }
        if (maxLen <= 0) {
            maxLen = 64;
        }
        try {
            // A new box is built when none exists, when the mode or length has changed, or every
            // time for phone mode; phone-number boxes never get the clear command.
            if (mode == 2 || textBox == null || mode != inputMode || maxLen != maxLength) {
                inputMode = mode;
                maxLength = maxLen;
                int flags = 0;
                switch (inputMode) {
                    case 1:
                        flags = TextField.NUMERIC;
                        break;
                    case 2:
                        flags = TextField.PHONENUMBER;
                        break;
                    case 3:
                        flags = TextField.DECIMAL;
                        break;
                }
                if (inputMode == 0) {
                    flags |= TextField.NON_PREDICTIVE;
                }
                textBox = new TextBox(titlePrefix, null, maxLength, flags);
                textBox.addCommand(okCommand);
                if (clearEnabled && inputMode != 2) {
                    textBox.addCommand(clearCommand);
                }
                textBox.setCommandListener(this);
            }
            String displayTitle = title;
            // A null title falls back to ServerParams.serverAddress, and titlePrefix, when set, is
            // placed in front of the prepared title.
            if (displayTitle == null) {
                displayTitle = ServerParams.serverAddress;
            }
            if (titlePrefix != null) {
                displayTitle = new StringBuffer().append(titlePrefix).append(Arrows.prepareText(displayTitle)).toString();
            }
            textBox.setTitle(displayTitle);
            String content = initialText;
            // With no initial text, a hint ticker is shown and two timers start, id 1 after 1000
            // ms and id 2 after 10000 ms, which onTimer uses to remove the ticker.
            if (initialText == null || initialText.length() == 0) {
                Scheduler.schedule(new TimerTask(1), this, 1000);
                Scheduler.schedule(new TimerTask(2), this, 10000);
                textBox.setTicker(new Ticker(StringTable.get(136)));
            }
            textBox.setString(content);
            textBox.getCaretPosition();
            return;
        } catch (Exception e) {
        }
    }

    public final void setEngine(CloseListener listener) {
        closeListener = listener;
    }

    /**
     * Timer 1 returns true while the box is still empty; otherwise it falls through to timer 2,
     * which removes the ticker and returns false. Unknown ids return false without touching the
     * ticker.
     */
    public final boolean onTimer(int timerId) {
        switch (timerId) {
            case 1:
                // Keep the hint ticker while the box is still empty
                String currentText = textBox.getString();
                if (currentText == null || currentText.length() == 0) {
                    return true;
                }
            case 2:
                break;
            default:
                return false;
        }
        textBox.setTicker(null);
        return false;
    }
}
