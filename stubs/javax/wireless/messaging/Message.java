/*
 * Stand-in for JSR-120 (javax.wireless.messaging): no registry serves it. Only the members the
 * project calls.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);

    String getAddress();
}
