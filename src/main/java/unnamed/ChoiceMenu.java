package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChoiceMenu extends ColoredTextBox {
    private String[] labels;
    private Integer[] counts;
    
    public ChoiceMenu(final Vector vector, final Vector vector2, final int n, final boolean b) {
        this.setDisplayTime(10000);
        this.visible = true;
        this.labels = new String[vector.size()];
        vector.copyInto(this.labels);
        this.counts = new Integer[vector2.size()];
        vector2.copyInto(this.counts);
    }
    
    public final void draw(final Graphics graphics) {
        int n;
        if ((n = this.labels.length) == 0) {
            ++n;
        }
        final int n2 = GameData.screenHeight - (n + 3) * GameData.fontHeight >> 1;
        final int n3 = GameData.screenWidth >> 3;
        final int n4 = (n + 3) * GameData.fontHeight;
        final int n5 = (GameData.screenWidth >> 2) * 3;
        final int n6 = n2 + n4 - (GameData.fontHeight >> 1);
        Draw.drawPanel(graphics, Draw.panelLight, Draw.panelDark, n3, n2, (GameData.screenWidth >> 2) * 3, n4, 3740945);
        graphics.setColor(-413912);
        int n7 = n2 + (GameData.fontHeight >> 1);
        if (this.labels.length == 0) {
            graphics.drawString("Trống", GameData.screenWidth >> 1, n7, 17);
        }
        else {
            for (int i = 0; i < n; ++i) {
                graphics.drawString(this.labels[i], n3 + 10, n7, 20);
                graphics.drawString("x" + this.counts[i].intValue(), n3 + n5 - 10, n7, 24);
                n7 += GameData.fontHeight;
            }
        }
        graphics.setColor(-65536);
        Draw.drawText(graphics, "Nhấn phím 5 để xác nhận", GameData.screenWidth >> 1, n6, 65);
    }
}
