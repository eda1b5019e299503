package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * lớp Gạch
 */
public final class TileLayer {
    private DrawPart[] parts;// đa Phần Hình vẽ
    private short[] xs;
    private short[] ys;
    private byte[] flips;
    protected HitBox[] regions;

    protected final void load(int index, DataInputStream stream, SpriteSheet sheet) {
        try {
            short count = stream.readShort();
            xs = new short[count];
            ys = new short[count];
            flips = new byte[count];
            parts = new DrawPart[count];

            for (int i = 0; i < count; ++i) {
                short partIndex = stream.readShort();
                DrawPart part = sheet.parts[partIndex];
                xs[i] = stream.readShort();
                ys[i] = stream.readShort();
                flips[i] = stream.readByte();
                parts[i] = part; 
                
            }

            byte regionCount = stream.readByte();
            regions = new HitBox[regionCount];

            for (int i = 0; i < regionCount; ++i) {
                HitBox region = new HitBox();
                region.type = stream.readShort();
                region.x = stream.readShort();
                region.y = stream.readShort();
                region.width = stream.readShort();
                region.height = stream.readShort();
                regions[i] = region;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Vẽ hình vẽ mảng điện
     */
    public final void paint(Graphics g, int x, int y) {
        for (int i = 0; i < parts.length; ++i) {
            parts[i].paint(g, x + xs[i], y + ys[i], flips[i]);
        }
    }

    /**
     * Đạt được gạch Coverage khu vực
     */
    public final Rect getBounds() {
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;

        for (int i = 0; i < parts.length; ++i) {
            DrawPart part = parts[i];
            byte flip = flips[i];
            left = Math.min(xs[i], left);
            top = Math.min(ys[i], top);
            right = Math.max(xs[i] + (flip < 4 ? part.width : part.height), right);
            bottom = Math.max(ys[i] + (flip < 4 ? part.height : part.width), bottom);
        }

        return new Rect(left, top, right - left, bottom - top);
    }

    public final HitBox[] getRegions() {
        return regions;
    }
}
