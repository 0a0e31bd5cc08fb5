package unnamed;

/**
 * TextBuffer's encoder slot, which it never fills.
 */
final class Encoder {
}
