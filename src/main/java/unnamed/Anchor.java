package unnamed;

/**
 * The key-only soft-key bar MainCanvas makes: a SoftKeyBar, whose touch twin is MenuBar.
 */
public class Anchor extends SoftKeyBar {
}
