package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * STAND-IN for the SMS carrier and its billing service, which cannot be had here.
 *
 * MicroEmulator opens "sms://..." URLs through the class org.microemu.cldc.sms.Connection
 * (ConnectorImpl looks the handler up by that name); microemu-jsr-120 ships a placeholder of
 * that name whose open() returns null. This class, compiled ahead of it on the classpath,
 * takes its place: Connector.open("sms://" + address) gives this MessageConnection.
 *
 * The carrier answers UNPAID: send() fails with an IOException, so no order is ever paid.
 * Only a test's own call Connection.setPaid(true) makes it accept (send() returns normally);
 * no start-up, setting or property changes that. (Inside MicroEmulator's window the MIDlet's own
 * classes are loaded by its MIDletClassLoader, which makes its own copy of this class; the copy that
 * answers Connector.open is the application class path's, the one test code sees.)
 */
public class Connection implements MessageConnection, org.microemu.cldc.ClosedConnection {
    private static boolean paid = false;

    private String address;

    /** Test hook: true makes the carrier accept (bill) the messages sent after the call. */
    public static void setPaid(boolean accept) {
        paid = accept;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String messageAddress) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        SmsText message = new SmsText();
        message.setAddress(messageAddress);
        return message;
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("not supported by the stand-in");
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("unpaid: the billing service refused the message");
        }
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    private static final class SmsText implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
