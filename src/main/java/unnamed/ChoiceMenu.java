/*
 * Modal box listing item names with their counts, drawn as a centered panel with a confirmation
 * hint at the bottom.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChoiceMenu extends ColoredTextBox {
    private String[] labels;
    private Integer[] counts;
    
    /**
     * Both vectors are copied into arrays. countList needs an entry for each label, since draw
     * indexes counts by label position.
     */
    public ChoiceMenu(final Vector labelList, final Vector countList, final int displayMs, final boolean blocking) {
        this.setDisplayTime(10000);
        this.modal = true;
        this.labels = new String[labelList.size()];
        labelList.copyInto(this.labels);
        this.counts = new Integer[countList.size()];
        countList.copyInto(this.counts);
    }
    
    public final void draw(final Graphics graphics) {
        int rows;
        // An empty list still takes one row, for the placeholder text.
        if ((rows = this.labels.length) == 0) {
            ++rows;
        }
        // Shift binds looser than minus, so this centers the panel: screenHeight 320, fontHeight
        // 16 and 2 rows give height 80 and top (320 - 80) >> 1 = 120.
        final int top = GameData.screenHeight - (rows + 3) * GameData.fontHeight >> 1;
        final int left = GameData.screenWidth >> 3;
        final int height = (rows + 3) * GameData.fontHeight;
        // The panel is three quarters of the screen wide and starts one eighth in, so it sits
        // horizontally centered.
        final int width = (GameData.screenWidth >> 2) * 3;
        final int hintY = top + height - (GameData.fontHeight >> 1);
        Draw.drawPanel(graphics, Draw.panelLight, Draw.panelDark, left, top, (GameData.screenWidth >> 2) * 3, height, 3740945);
        graphics.setColor(-413912);
        int y = top + (GameData.fontHeight >> 1);
        if (this.labels.length == 0) {
            graphics.drawString("Trống", GameData.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
        else {
            for (int i = 0; i < rows; ++i) {
                graphics.drawString(this.labels[i], left + 10, y, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("x" + this.counts[i].intValue(), left + width - 10, y, Graphics.TOP | Graphics.RIGHT);
                y += GameData.fontHeight;
            }
        }
        graphics.setColor(-65536);
        Draw.drawText(graphics, "Nhấn phím 5 để xác nhận", GameData.screenWidth >> 1, hintY, Graphics.BASELINE | Graphics.HCENTER);
    }
}
