package unnamed;

/**
 * An enemy skill entry of Enemy.bin; its fields were stripped, the loader only skips it.
 */
public final class Skill {
}
