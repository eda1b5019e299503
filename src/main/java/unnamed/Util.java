/*
 * Static helpers shared across the game: random numbers from one Random instance, string splitting
 * and width-based line wrapping, image and resource loading, box overlap tests and an integer
 * square root. Resource streams are opened through a Class object that is looked up once and
 * cached in utilClass.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class Util
{
    public static Random random = new Random();
    private static Class utilClass;
    /**
     * Returns a random non-negative integer.
     *
     * @return A random integer from 0 to Integer.MAX_VALUE.
     */
    public static int nextNonNegative()
    {
        return random.nextInt() & Integer.MAX_VALUE;
    }
    public static int randomInt(int bound)
    {
        return random.nextInt(bound);
    }
    /**
     * The result lies in min..max inclusive, e.g. (3, 5) takes a value mod 3 and adds 3, giving 3,
     * 4 or 5; max must be at least min.
     */
    public static int randomRange(int min, int max)
    {
        return nextNonNegative() % (max - min + 1) + min;
    }
    /**
     * Every delimiter splits, so empty pieces are kept: "a,b," with "," gives "a", "b" and "".
     * Input without the delimiter, including "", yields one element; delim must not be empty.
     */
    public static String[] split(String s, String delim)
    {
        Vector v = new Vector();
        int i = 0, end = 0;
        end = s.indexOf(delim);
        while (end < s.length() && end != -1)
        {
            v.addElement(s.substring(i, end));
            i = end + delim.length();
            end = s.indexOf(delim, end + delim.length());
        }
        v.addElement(s.substring(i));
        String res[] = new String[v.size()];
        for (int k = 0; k < v.size(); k++)
        {
            res[k] = (String) v.elementAt(k);
        }
        return res;
    }

    /**
     * Fills each line greedily, character by character, and starts a new one as soon as the next
     * character would push its width past len, so breaks can fall mid-word. Always returns at
     * least one line; empty text gives one empty line.
     */
    public static String[] wrapText(Font font, String txt, int len)
    {
        char c;
        Vector vec = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < txt.length(); i++)
        {
            c = txt.charAt(i);
            if (font.stringWidth(line.toString() + txt.charAt(i)) > len)
            {
                vec.addElement(line.toString());
                line.delete(0, line.toString().length());
                line.append(c);
            }
            else
            {
                line.append(c);
            }
        }
        vec.addElement(line.toString());
        String[] lines = new String[vec.size()];
        vec.copyInto(lines);
        return lines;
    }
    public static Image loadImage(String resourcePath)
    {
        if (resourcePath.endsWith(".png"))
        {
            try
            {
                return Image.createImage(resourcePath);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
        }
        // Any path not ending in ".png" goes to ImageLoader.
        return ImageLoader.load(resourcePath);
    }

    public static Image loadImageScaled(String resourcePath, int scale)
    {
        if (resourcePath.endsWith(".png"))
        {
            // Cuts at the first ".png", so "/a.png" becomes "/a" before it is passed to
            // ImageLoader.
            resourcePath = resourcePath.substring(0, resourcePath.indexOf(".png"));
        }
        return ImageLoader.loadScaled(resourcePath, scale);
    }

    public static DataInputStream openDataStream(String name)
    {
        // Names starting with "/" resolve from the resource root; a missing resource gives a null
        // stream, so the wrapper fails on its first read rather than here.
        return new DataInputStream((utilClass == null ? (utilClass = loadClass("unnamed.Util")) : utilClass).getResourceAsStream(name));
    }

    /**
     * Treats (x, y) as a corner and dx, dy as sizes, then compares the distance between centres
     * with half the summed sizes on each axis using <=, so touching edges count: boxes at x 0 and
     * 10, both 10 wide, have centres 5 and 15, and a distance of 10 <= 10 is a hit.
     */
    public static boolean collides(int x1, int y1, int dx1, int dy1, int x2, int y2, int dx2, int dy2)
    {
        int iX1 = x1 + (dx1 >> 1), iY1 = y1 + (dy1 >> 1);
        int iX2 = x2 + (dx2 >> 1), iY2 = y2 + (dy2 >> 1);
        return (Math.abs(iX1 - iX2) <= ((dx1 + dx2) >> 1)
                && Math.abs(iY1 - iY2) <= ((dy1 + dy2) >> 1));
    }

    /**
     * True when a non-negative random value is divisible by n, about one time in n; n must not be
     * zero.
     */
    public static boolean rollModulo(int n)
    {
        if (nextNonNegative() % n == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * A chance of 30 out of 100 draws from 0..99 and succeeds on 0..29.
     */
    public static boolean rollPercent(int chance, int outOf)
    {
        if (randomRange(0, outOf - 1) < chance)
        {
            return true;
        }
        return false;
    }

    /**
     * Computes the floor of the square root one result bit per step, starting from the top;
     * isqrt(10) is 3 because 9 <= 10 < 16. A negative num never passes the test and returns 0.
     */
    public static final long isqrt(long num)
    {
        long op = num;
        long res = 0;
        long one = 1L << 62;    // The second-to-top bit is set: 4^31
        while (one > 0)
        {
            if (op >= res + one)
            {
                op = op - (res + one);
                res = (res >> 1) + one;
            }
            else
            {
                res >>= 1;
            }
            one >>= 2;
        }
        return res;
    }

    /**
     * Returns null for two fixed names without loading them; a class that cannot be found is
     * rethrown as NoClassDefFoundError.
     */
    private static Class loadClass(String className)
    {
        try
        {
            if ((className.equals("XMessage") || className.equals("XConnection")))
            {
                return null;
            }
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
