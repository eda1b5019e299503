package unnamed;

public final class Buff {
    public int level;
    public int skillIndex;
    public CachedAnimation effect;
    
    public Buff(int skillIndex, int level, CachedAnimation effect) {
        this.skillIndex = skillIndex;
        this.level = level;
        this.effect = effect;
    }
    
    public final void applyModifier(CombatUnit target) {
        target.setSpeed(target.speed * 100 / (100 - GameData.items[this.skillIndex].sortOrder));
        final int[] attackBonus = target.attackBonus;
        attackBonus[0] -= GameData.items[this.skillIndex].primary[0];
        final int[] attackBonus2 = target.attackBonus;
        attackBonus2[1] -= GameData.items[this.skillIndex].primary[1];
        final int[] defenseBonus = target.defenseBonus;
        defenseBonus[0] -= GameData.items[this.skillIndex].secondary[0];
        final int[] defenseBonus2 = target.defenseBonus;
        defenseBonus2[1] -= GameData.items[this.skillIndex].secondary[1];
        final int[] magicBonus = target.speedBonus;
        magicBonus[0] -= GameData.items[this.skillIndex].tertiary[0];
        final int[] magicBonus2 = target.speedBonus;
        magicBonus2[1] -= GameData.items[this.skillIndex].tertiary[1];
        target.attackRate[0] = 0;
        target.attackRate[1] = 0;
    }
}
