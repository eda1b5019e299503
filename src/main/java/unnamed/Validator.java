package unnamed;

import java.io.DataInputStream;

/**
 * SMS billing helpers for PaymentManager: the digit check of the order codes and the
 * billing profile, read from the resource /sms.ini (UTF-8 lines "key=value": address,
 * content, price, notice, first, firstAddress, firstContent). The order content sent is
 * the profile's content followed by the cp, sub, transaction and app codes.
 */
public final class Validator {
    private static String profile;

    public static boolean isNumeric(String text) {
        if (text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * [0] SMS address, [1] SMS content, [2] price of one message, [3] notice text,
     * [4] "true" when a free first message is sent before the paid ones.
     */
    public static String[] parseFields(String cpID, String cpSubID, String transID, String appId) {
        String[] fields = new String[5];
        fields[0] = getValue("address");
        fields[1] = getValue("content") + cpID + cpSubID + transID + appId;
        fields[2] = getValue("price");
        fields[3] = getValue("notice");
        fields[4] = getValue("first");
        return fields;
    }

    /**
     * [0] address and [1] content of the free first message.
     */
    public static String[] parseFieldsWith(String cpID, String cpSubID, String transID, String appId, String counter) {
        String[] fields = new String[2];
        fields[0] = getValue("firstAddress");
        fields[1] = getValue("firstContent") + cpID + cpSubID + transID + appId + counter;
        return fields;
    }

    private static String getValue(String key) {
        if (profile == null) {
            profile = readProfile();
        }
        String[] lines = Util.split(profile, "\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int eq = line.indexOf('=');
            if (eq != -1 && line.substring(0, eq).trim().equals(key)) {
                return line.substring(eq + 1).trim();
            }
        }
        return "";
    }

    private static String readProfile() {
        try {
            DataInputStream in = Util.openDataStream("/sms.ini");
            byte[] data = new byte[in.available()];
            in.readFully(data);
            in.close();
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
