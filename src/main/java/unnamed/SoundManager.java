package unnamed;

/**
 * Called after key 0 toggles GameConfig.musicOn (really the enemy HP-bar switch); no sound depends on it.
 */
public final class SoundManager
{
    public static void applySettings()
    {
    }
}
