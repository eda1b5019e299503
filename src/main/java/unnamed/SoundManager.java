package unnamed;

/**
 * Called after key 0 toggles GameConfig.showEnemyHealth (the enemy HP-bar switch); no sound depends on it.
 */
public final class SoundManager
{
    public static void applySettings()
    {
    }
}
