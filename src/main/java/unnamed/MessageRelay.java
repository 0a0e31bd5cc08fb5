package unnamed;

public class MessageRelay implements MessageListener {
    Sink sink;
    BinaryRecord message;

    private MessageRelay(byte unused) {}

    public final void onClosed() {
        // On close, the stored message and sink are handed to the relay together with 50.
        Initializer.get().getRelay().send(message, sink, 50);
    }

    public final void onMessage(BinaryRecord message, byte bitBucket, String bigBucket) {
        // Passes the message through unchanged. The sink must be set before this is called.
        sink.onMessage(message, bitBucket, bigBucket);
    }

    MessageRelay() {
        this((byte) 0);
    }
}
