package unnamed;

/**
 * Where the controller's events go (GameContext.getEventBus).
 */
public interface EventBus {
}
