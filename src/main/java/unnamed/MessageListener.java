package unnamed;

/**
 * Hears how a queued request goes: each reply frame (type, bytes), each error (code, detail), then
 * its completion.
 */
public interface MessageListener {
    public void onMessage(Message source, byte type, byte[] data);

    public void onError(Message source, byte code, String detail);

    public void onComplete(Message source);
}
