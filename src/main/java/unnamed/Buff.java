/*
 * Timed status effect tied to an entry of GameData.buffs by skillIndex, with a remaining frame
 * count and an optional animation. removeModifier reverses that entry's changes on a unit.
 */
package unnamed;

public final class Buff {
    public int framesLeft;
    public int skillIndex;
    public CachedAnimation effect;
    
    public Buff(int skillIndex, int duration, CachedAnimation effect) {
        this.skillIndex = skillIndex;
        this.framesLeft = duration;
        this.effect = effect;
    }
    
    public final void removeModifier(CombatUnit target) {
        // Undoes the slow by dividing it back out: with slowPercent 30, a speed of 70 becomes 70 *
        // 100 / 70 = 100. slowPercent must stay below 100.
        target.setSpeed(target.speed * 100 / (100 - GameData.buffs[this.skillIndex].slowPercent));
        target.attackBonus[0] -= GameData.buffs[this.skillIndex].attackBonus[0];
        target.attackBonus[1] -= GameData.buffs[this.skillIndex].attackBonus[1];
        target.defenseBonus[0] -= GameData.buffs[this.skillIndex].defenseBonus[0];
        target.defenseBonus[1] -= GameData.buffs[this.skillIndex].defenseBonus[1];
        target.speedBonus[0] -= GameData.buffs[this.skillIndex].speedBonus[0];
        target.speedBonus[1] -= GameData.buffs[this.skillIndex].speedBonus[1];
        // Periodic damage is zeroed outright rather than subtracted.
        target.periodicDamage[0] = 0;
        target.periodicDamage[1] = 0;
    }
}
