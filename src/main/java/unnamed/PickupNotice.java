package unnamed;

import java.util.Vector;

/**
 * A notice of several lines (item pickup); '|' separates the lines, each wrapped to 3/4 of the screen.
 */
public final class PickupNotice extends ColoredTextBox {

    public PickupNotice(String text) {
        int maxWidth = GameData.screenWidth * 3 / 4;
        setText(text, maxWidth);
        String[] parts = Util.split(text, "|");
        if (parts.length > 1) {
            Vector all = new Vector();
            for (int i = 0; i < parts.length; ++i) {
                String[] wrapped = Util.wrapText(GameData.smallFont, parts[i], maxWidth);
                for (int j = 0; j < wrapped.length; ++j) {
                    all.addElement(wrapped[j]);
                }
            }
            lines = new String[all.size()];
            all.copyInto(lines);
        }
    }
}
