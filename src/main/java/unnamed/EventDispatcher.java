/*
 * Event bus that keeps the controller it was made with and does nothing else.
 */
package unnamed;

/**
 * The controller's event bus.
 */
public final class EventDispatcher implements EventBus {
   final AppController controller;

   public EventDispatcher(final AppController controller) {
      this.controller = controller;
   }
}
