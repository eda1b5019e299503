package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers shared by the screens: text with an anchor, outlined text, the dialog box
 * (one style: a fill colour inside a light/dark frame) and image cells.
 */
public final class Draw
{
    // the dialog box frame: outer light line, inner dark line
    public static int panelLight = 0xF5E29F;
    public static int panelDark = 0x8C6A3A;

    // text colour and outline colour for the outlined-text styles 0, 1, 2 (2 = highlight)
    private static final int[] textColors = {0xFFFFFF, 0xFFEE12, 0xFF2020};
    private static final int[] outlineColors = {0x000000, 0x391511, 0xFFFFFF};

    public static void drawText(Graphics g, String text, int x, int y, int anchor)
    {
        g.drawString(text, x, y, anchor);
    }

    public static void drawPanel(Graphics g, int light, int dark, int x, int y, int w, int h, int fillRgb)
    {
        g.setColor(fillRgb);
        g.fillRect(x, y, w, h);
        g.setColor(light);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(dark);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    public static void drawRegion(Graphics g, Image img, int dstX, int dstY, int srcX, int srcY, int w, int h)
    {
        drawImage(g, img, dstX, dstY, srcX, srcY, w, h, 0);
    }

    // transform is a Sprite.TRANS_* value
    public static void drawImage(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h, int transform)
    {
        g.drawRegion(img, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // hAnchor/vAnchor are Graphics anchor bits; VCENTER centres the text on y
    public static void drawBorderedText(Graphics g, String text, int x, int y, int style, int hAnchor, int vAnchor)
    {
        if (vAnchor == Graphics.VCENTER)
        {
            y -= g.getFont().getHeight() >> 1;
            vAnchor = Graphics.TOP;
        }
        drawTextWithColors(g, text, x, y, hAnchor | vAnchor, outlineColors[style], textColors[style]);
    }

    public static void drawTextWithColors(Graphics g, String text, int x, int y, int anchor, int outlineRgb, int textRgb)
    {
        g.setColor(outlineRgb);
        for (int dx = -1; dx <= 1; ++dx)
        {
            for (int dy = -1; dy <= 1; ++dy)
            {
                if (dx != 0 || dy != 0)
                {
                    g.drawString(text, x + dx, y + dy, anchor);
                }
            }
        }
        g.setColor(textRgb);
        g.drawString(text, x, y, anchor);
    }
}
