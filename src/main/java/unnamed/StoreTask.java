package unnamed;

/**
 * Flushes the controller's store for a screen, on a thread of its own; complete waits for it.
 * Only DeviceContext.onResume makes one, and nothing calls that.
 */
public final class StoreTask implements Runnable {
   private final int id;
   private final GameContext context;
   private final boolean wait;
   private Thread thread;

   public StoreTask(final int id, final GameContext context, final boolean wait) {
      this.id = id;
      this.context = context;
      this.wait = wait;
   }

   public final void execute() {
      this.thread = new Thread(this);
      this.thread.start();
   }

   public final void complete() {
      try {
         if (this.wait) {
            this.thread.join();
         }
      }
      catch (InterruptedException ex) {
      }
   }

   public final void run() {
      this.context.flush();
   }
}
