/*
 * Name-keyed cache of images loaded through Util.loadImageScaled. The variant is not part of the
 * key, so the first variant loaded for a name is returned for every later variant.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract class ImageCache {
    private Hashtable cache;
    
    public ImageCache() {
        this.cache = new Hashtable();
    }
    
    public final Image getImage(final String name, final int variant) {
        if (this.cache.containsKey(name)) {
            return (Image)this.cache.get(name);
        }
        final Image image = Util.loadImageScaled("/" + name, variant);
        if (!this.cache.containsKey(name)) {
            this.cache.put(name, image);
        }
        return image;
    }
    
    public void clear() {
        this.cache.clear();
    }
}
