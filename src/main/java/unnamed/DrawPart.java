package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vẽ một Phần
 */
public final class DrawPart {
    private int kind;



    private int color = -1;
    //dành cho hiển thị
    private String text;
    private int textAnchor;


    private int index;
    private short srcX;
    private short srcY;
    protected short width;
    protected short height;
    private int x2;
    private int y2;
    private Image image;

    protected final void paint(Graphics g, int x, int y, byte flip) {
        g.setColor(this.color);
        switch (kind) {
            case 0:
                Draw.drawImage(g, image, x, y, srcX, srcY, width, height, flip);
                return;
            case 1:
                g.drawLine(x, y, x + width, y + height);
                return;
            case 2:
                g.drawRect(x, y, width, height);
                return;
            case 3:
                g.fillRect(x, y, width, height);
                return;
            case 4:
                g.drawLine(x, y, x + width, y + height);
                g.drawLine(x + x2, y + y2, x + width, y + height);
                g.drawLine(x + x2, y + y2, x, y);
                break;
            case 5:
                g.fillTriangle(x, y, x + width, y + height, x + x2, y + y2);
                return;
            case 6:
                g.drawArc(x, y, width, height, x2, y2);
                return;
            case 7:
                g.fillArc(x, y, width, height, x2, y2);
                return;
            case 8:
                g.drawRoundRect(x, y, width, height, x2, y2);
                return;
            case 9:
                g.fillRoundRect(x, y, width, height, x2, y2);
                return;
            case 10:
                Draw.drawText(g, text, x, y, textAnchor);
        }

    }

    protected final void load(int index, DataInputStream stream, SpriteSheet sheet) {
        try {
            this.index = index;
            kind = stream.readByte();
            switch (kind) {
                case 0:
                    srcX = stream.readShort();
                    srcY = stream.readShort();
                    width = stream.readShort();
                    height = stream.readShort();
                    byte imageIndex = stream.readByte();
                    image = sheet.images[imageIndex];
                    break;
                case 1:
                    color = stream.readInt();
                    width = stream.readShort();
                    height = stream.readShort();
                    return;
                case 2:
                    color = stream.readInt();
                    width = stream.readShort();
                    height = stream.readShort();
                    return;
                case 3:
                    color = stream.readInt();
                    width = stream.readShort();
                    height = stream.readShort();
                    return;
                case 4:
                    color = stream.readInt();
                    width = stream.readShort();
                    height = stream.readShort();
                    x2 = stream.readShort();
                    y2 = stream.readShort();
                    return;
                case 5:
                    color = stream.readInt();
                    width = stream.readShort();
                    height = stream.readShort();
                    x2 = stream.readShort();
                    y2 = stream.readShort();
                    return;
                case 6:
                    color = stream.readInt();
                    width = stream.readShort();
                    height = stream.readShort();
                    x2 = stream.readShort();
                    y2 = stream.readShort();
                    return;
                case 7:
                    color = stream.readInt();
                    width = stream.readShort();
                    height = stream.readShort();
                    x2 = stream.readShort();
                    y2 = stream.readShort();
                    return;
                case 8:
                    color = stream.readInt();
                    width = stream.readShort();
                    height = stream.readShort();
                    x2 = stream.readShort();
                    y2 = stream.readShort();
                    return;
                case 9:
                    color = stream.readInt();
                    width = stream.readShort();
                    height = stream.readShort();
                    x2 = stream.readShort();
                    y2 = stream.readShort();
                    return;
                case 10:
                    color = stream.readInt();
                    text = stream.readUTF();
                    textAnchor = stream.readInt();
            }
        } catch (Exception ex) {
        }
    }
}
