/*
 * Stand-in for JSR-120 (javax.wireless.messaging): no registry serves it.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);

    String getPayloadText();
}
