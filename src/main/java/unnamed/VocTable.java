package unnamed;

/**
 * Filled from setting.ini: "voc <file> <loop>" lines (the music tracks, see ScreenEffect.create) and "hero <name>" lines.
 */
public final class VocTable
{
    public static String[] names;
    public static boolean[] loopFlags;
    public static String[] heroes;
}
