package unnamed;

/**
 * The colour-marker characters in dialog text and the colour each one switches to.
 * 'D' is the default colour; the code prepends it to text that starts with no marker.
 */
public final class Delimiters
{
    public static char[] chars = {'D'};
    public static int[] values = {0xFFFFFFFF};

    public static int find(char c)
    {
        for (int i = 0; i < chars.length; ++i)
        {
            if (chars[i] == c)
            {
                return i;
            }
        }
        return -1;
    }
}
