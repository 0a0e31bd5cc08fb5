package unnamed;

/**
 * What GameContext.show(Page, String) shows a status for: every Content is one.
 */
public abstract class Page {
}
