package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract class ImageCache {
    private Hashtable cache;
    
    public ImageCache() {
        this.cache = new Hashtable();
    }
    
    public final Image getImage(final String s, final int n) {
        if (this.cache.containsKey(s)) {
            return (Image)this.cache.get(s);
        }
        final Image loadImageScaled = bz.loadImageScaled("/" + s, n);
        final String key = s;
        final Image image = loadImageScaled;
        final ImageCache imageCache = this;
        if (!imageCache.cache.containsKey(key)) {
            imageCache.cache.put(key, image);
        }
        return loadImageScaled;
    }
    
    public void clear() {
        this.cache.clear();
    }
}
