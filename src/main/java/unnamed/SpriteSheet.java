package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * bộ Dữ liệu hoạt họa
 */
public final class SpriteSheet {
    protected DrawPart[] parts; //Vẽ nguyên mảng điện
    protected TileLayer[] layers; //Gạch mảng điện
    protected AnimPart[] animations; //hoạt họa mảng điện
    protected Image[] images;
    private String[] imageNames;
    private static Hashtable imageCache = new Hashtable();
    private byte[] linkData = null;
    private boolean linked;
    public String path;

    public SpriteSheet(String path, boolean isPng) {
        this.path = path;

        if (path.indexOf("link") != -1) {
            linked = true;
            DataInputStream linkStream = Util.openDataStream(path);

            try {
                linkData = new byte[linkStream.readByte()];

                for (int i = 0; i < linkData.length; ++i) {
                    linkData[i] = linkStream.readByte();
                }
                linkStream.close();
            } catch (IOException e) {
            }

            path = path.substring(0, path.indexOf("link"))
                    + path.substring(path.indexOf("link") + 6);
        }

        DataInputStream in = Util.openDataStream(path);
        readData(in, isPng);
    }

    private static Image loadCachedImage(String name) {
        if (imageCache.containsKey(name)) {
            return (Image) imageCache.get(name);
        } else {
            Image image = Util.loadImage("/" + name);
            imageCache.put(name, image);
            return image;
        }
    }

    private void readData(DataInputStream in, boolean isPng) {
        try {
            byte imageCount = in.readByte();
            images = new Image[imageCount];
            imageNames = new String[imageCount];

            for (int i = 0; i < imageCount; ++i) {
                imageNames[i] = in.readUTF();

                if (isPng) {
                    imageNames[i] = imageNames[i] + ".png";
                }

                String link;
                byte variant;

                if (!isPng && linked) { // ảnh liên kết: khóa cache gồm thông số và tên ảnh

                    link = imageNames[i];
                    variant = linkData[i];

                    if (imageCache.containsKey(variant + "." + link)) {
                        images[i] = (Image) imageCache.get(variant + "." + link);
                    } else {
                        images[i] = Util.loadImageScaled("/" + link, variant);
                        imageCache.put(variant + "." + link, images[i]);
                    }
                } else {
                    images[i] = loadCachedImage(imageNames[i]);
                }
            }

            short partCount = in.readShort();
            parts = new DrawPart[partCount];

            for (int i = 0; i < partCount; ++i) {
                parts[i] = new DrawPart();
                parts[i].load(i, in, this);
            }

            short layerCount = in.readShort();
            layers = new TileLayer[layerCount];

            for (int i = 0; i < layerCount; ++i) {
                layers[i] = new TileLayer();
                layers[i].load(i, in, this);
            }

            short animCount = in.readShort();
            animations = new AnimPart[animCount];

            for (int i = 0; i < animCount; ++i) {
                animations[i] = new AnimPart();
                animations[i].load(i, in, this);
            }
            in.close();
        } catch (Exception ex) {
        }
    }

    public final void releaseImages() {
        for (int i = 0; i < images.length; ++i) {
            imageCache.remove(linked ? linkData[i] + "." + imageNames[i] : imageNames[i]);
            images[i] = null;
        }
    }
}
