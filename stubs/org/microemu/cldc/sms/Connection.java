/*
 * Stand-in for the phone's SMS network (JSR-120 "sms://" connections), which this machine lacks.
 * MicroEmulator's Connector opens "sms://..." through this class. A sent text message is recorded
 * as one line "address<TAB>text" in the file named by the system property "sms.outbox"; without
 * that setting there is no network and sending fails.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String url;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.url = name;
        return c;
    }

    public Message newMessage(String type) {
        final String[] fields = {url, null};
        return new TextMessage() {
            public void setAddress(String address) { fields[0] = address; }
            public String getAddress() { return fields[0]; }
            public void setPayloadText(String text) { fields[1] = text; }
            public String getPayloadText() { return fields[1]; }
        };
    }

    public void send(Message message) throws IOException {
        String outbox = System.getProperty("sms.outbox");
        if (outbox == null) throw new IOException("no SMS network");
        String address = message.getAddress();
        if (address.startsWith("sms://")) address = address.substring(6);
        Writer w = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
        try {
            w.write(address + "\t" + ((TextMessage) message).getPayloadText() + "\n");
        } finally {
            w.close();
        }
    }

    public void close() {
    }
}
