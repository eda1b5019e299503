package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A still picture placed on the map (x, y its top-left corner); imageTransform is its MIDP transform code,
 * imageName the image name TileMap reloads it from. Scripts hide it by clearing solid.
 */
public final class Effect extends Entity {
    public byte imageTransform;
    public String imageName;
    public Image image;

    public final void draw(Graphics g, int camX, int camY) {
        if (solid && image != null) {
            if (imageTransform == 0) {
                g.drawImage(image, x - camX, y - camY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), imageTransform, x - camX, y - camY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void update() {
        image = null;
    }

    public final void onInteract() {
    }
}
