package unnamed;

public class MessageRelay implements MessageListener {
    MessageListener sink;
    BinaryRecord message;

    private MessageRelay(byte unused) {}

    public final void onComplete(Message source) {
        // On completion, the stored message and sink are handed to the request queue together with 50.
        Initializer.get().getRequestQueue().submit(message, sink, 50);
    }

    public final void onError(Message source, byte code, String detail) {
        // Passes the message through unchanged. The sink must be set before this is called.
        sink.onError(source, code, detail);
    }

    public final void onMessage(Message source, byte type, byte[] data) {
        sink.onMessage(source, type, data);
    }

    MessageRelay() {
        this((byte) 0);
    }
}
