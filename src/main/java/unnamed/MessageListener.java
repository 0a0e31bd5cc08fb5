package unnamed;

/**
 * Receives incoming records together with a byte and the sender address, plus notice of closure.
 */
public interface MessageListener {
    public void onMessage(BinaryRecord env, byte data, String address);

    public void onClosed();
}
