/*
 * Sends one text message on its own thread and reports the result to the Messenger that created
 * it. run builds an sms URL, adding port 16792 unless the sender is portless, and opens a
 * MessageConnection. It sends a text message addressed to that same URL and closes the connection.
 * Success reports a null exception to Messenger.onSendResult and failure reports the caught
 * exception. Either way, the owner is then closed when the Preferences stored as setting 211 have
 * closeAfterSend set.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread 
{
    private final boolean portless;
    private final String address;
    private final String payload;
    private final Messenger host;

    SmsSender(Messenger host, boolean portless, String number, String body) 
    {
        this.host = host;
        this.portless = portless;
        this.address = number;
        this.payload = body;
    }

    public final void run() 
    {
        MessageConnection c = null;
        try 
        {
            String url;
            if (portless) 
            {
                url = "sms://" + address;
            } 
            else
            {
                url = "sms://" + address + ":" + 16792;
            }
            c = (MessageConnection) Connector.open(url);

            TextMessage msg = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress(url);
            msg.setPayloadText(payload);

            c.send(msg);
            c.close();
            Messenger.onSendResult(host, null, portless);
        } 
        catch (Exception ex) 
        {
            // A failed send still releases the opened connection
            try 
            {
                if (c != null) c.close();
            } 
            catch (Exception e) 
            {
            }
            Messenger.onSendResult(host, ex, portless);
        } 
        finally 
        {
            // Runs after both the success path and the failure path.
            Preferences prefs = (Preferences) host.owner.getSetting(211);
            if (prefs.closeAfterSend) 
            {
                host.owner.close(false);
            }
        }
    }

}
