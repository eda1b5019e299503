package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the images whose names are stored without ".png" (sprite-sheet and map images).
 */
public final class ImageLoader
{
    public static Image load(String path)
    {
        try
        {
            return Image.createImage(path + ".png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // variant is the per-image variant byte (always 0 for maps); every variant uses the one image
    public static Image loadScaled(String path, int variant)
    {
        return load(path);
    }
}
