package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text SMS (JSR-120, "sms://" + address) on its own thread for GameCanvas2.
 * status: 0 sending, 1 sent, 2 failed (no network, or the carrier refused it),
 * 3 back (the user did not allow the message to be sent).
 */
public final class MessageSender extends Thread {
    private String address;
    private String text;
    public volatile int status;

    public MessageSender(String address, String text) {
        this.address = address;
        this.text = text;
    }

    public final void run() {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + address);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            status = 1;
        } catch (SecurityException e) {
            status = 3;
        } catch (Exception e) {
            status = 2;
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
    }
}
