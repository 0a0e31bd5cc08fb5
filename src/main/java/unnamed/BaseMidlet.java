package unnamed;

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
    * Takes the screen size from the canvas just made, then starts the worker.
    */
   protected final void finishStart() {
      this.screenWidth = MainCanvas.instance.width;
      this.screenHeight = MainCanvas.instance.height;
      this.startWorker();
   }

   public final String getName() {
      String name = System.getProperty("microedition.platform");
      return name == null ? "" : name;
   }

   public final boolean hasSoftKeys() {
      return PlatformFlags.softKeys;
   }
}
