package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * The MIDlet the program starts from: the device context with its start-up state.
 */
public abstract class BaseMidlet extends DeviceContext {
   public boolean started;
   public boolean suspended;
   public int screenWidth;
   public int screenHeight;
   public String audioExtension;
   public String audioMimeType;

   protected final void prepare() {
      this.started = true;
   }

   /**
    * Takes the screen size from the canvas now shown, then starts the worker.
    */
   protected final void finishStart() {
      final Displayable current = this.display.getCurrent();
      this.screenWidth = current.getWidth();
      this.screenHeight = current.getHeight();
      this.startWorker();
   }
}
