package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One map cell of one layer: its tileset frame, the global tile index and a MIDP transform (0-7)
public final class Tile {
    public Image image;
    public int index;
    private int transform;

    public Tile(Image image, int index) {
        this.image = image;
        this.index = index;
    }

    public final void setTransform(byte value) {
        this.transform = value;
    }

    public final void draw(Graphics g, int x, int y) {
        if (image == null)
            return;
        if (transform == 0)
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        else
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
