package unnamed;

/**
 * An on-hit effect of an enemy (Enemy.bin: int buff index into Buf.bin, byte chance in %):
 * a melee hit that lands gives the victim that buff (Enemy.inflictBuffs).
 */
public final class Skill {
    public int buffIndex;
    public int chance;
}
