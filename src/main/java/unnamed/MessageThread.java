package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Shows one message of the MIDlet in an alert, off the caller's thread. Type 0 is information,
 * any other a warning; an error alert ends the MIDlet when it is dismissed.
 */
final class MessageThread extends Thread {
   private final AppMidlet midlet;
   private final byte type;
   private final String title;
   private final boolean error;
   private final String text;

   MessageThread(final AppMidlet midlet, final byte type, final String title, final boolean error, final String text) {
      this.midlet = midlet;
      this.type = type;
      this.title = title;
      this.error = error;
      this.text = text;
   }

   public final void run() {
      final Alert alert = new Alert(this.title, this.text, null, this.error ? AlertType.ERROR : (this.type == 0 ? AlertType.INFO : AlertType.WARNING));
      alert.setTimeout(Alert.FOREVER);
      if (this.error) {
         alert.setCommandListener(new javax.microedition.lcdui.CommandListener() {
            public void commandAction(final javax.microedition.lcdui.Command c, final javax.microedition.lcdui.Displayable d) {
               MessageThread.this.midlet.exitApp();
            }
         });
      }
      this.midlet.display.setCurrent(alert);
   }
}
