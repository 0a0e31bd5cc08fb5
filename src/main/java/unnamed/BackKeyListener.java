package unnamed;

/**
 * The other versions' name for a Widget: its onTimer gets the ticks of a TimerTask.
 */
public interface BackKeyListener extends Widget
{
}
