package unnamed;

/**
 * A hostile unit from an Enemy.bin template (faction 3, id -1): body sheet config.bodySprite,
 * stats config.stats, exp config.expReward, gold config.goldMin..config.goldMax, drops config.drops.
 * The base AI chases the target within sight and strikes when it stands in line within range,
 * one attack each attackInterval (stat 15) frames. Script-spawned enemies start asleep and wake
 * when the target comes within sight or they are hurt.
 */
public class Enemy extends CombatUnit {
    public ItemTemplate config;
    public int attackCounter;
    public int attackInterval;
    public boolean awake = true;
    protected int sight = GameData.screenWidth >> 1;
    private int idleCount;

    public Enemy(Sprite target, Pathfinder pathfinder, ItemTemplate config) {
        super(-1, target, pathfinder);
        this.config = config;
        faction = 3;
        health = getStat(1);
        attackInterval = getStat(15) > 0 ? getStat(15) : 1;
        setup(-1);
    }

    public void setup(int id) {
        label = getTitle();
        animation = new CachedAnimation("/" + config.bodySprite);
        refresh();
    }

    public String getTitle() {
        return config.name;
    }

    public int getStat(int index) {
        return addBonus(index, config.stats[index]);
    }

    public void update(TileMap map) {
        updateLogic(map);
        super.update(map);
    }

    /** Counts the frames; an asleep enemy wakes when the target comes within sight or it is hurt. */
    public final void countIdle() {
        ++idleCount;
        if (!awake && (health < getStat(1) || distanceTo(target) < sight)) {
            awake = true;
        }
    }

    public void updateLogic(TileMap map) {
        countIdle();
        if (health <= 0 || !awake) {
            return;
        }

        if (target.solid && distanceTo(target) < range && inLine()) {
            if (attackCounter == 0 && isIdle()) {
                path = null;
                setDirection(directionTo(target));
                comboStep = 0;
                startAttack();
            }

            attackCounter = (attackCounter + 1) % attackInterval;
            return;
        }

        if (isFree() && !moving) {
            chase(map);
        }
    }

    /** The target stands on the same tile row or column. */
    protected final boolean inLine() {
        return tileX == target.x / TileMap.tileSize || tileY == target.y / TileMap.tileSize;
    }

    /**
     * The move step: chase a target within sight but out of reach along a Pathfinder path
     * (found again after three steps, or every ten frames while there is none); a ranged unit (range beyond two tiles) steps back from a target too close.
     */
    public final void chase(TileMap map) {
        if (!target.solid) {
            return;
        }

        int distance = distanceTo(target);
        if (range > TileMap.tileSize << 1) {
            if (distance < range >> 2) {
                startStep(map, directionTo(target) ^ 1);
            }
            return;
        }

        if (distance < sight && (path == null ? idleCount % 10 == 0 : pathIndex >= 3)) {
            pathfinder.findPath(this, target.x, target.y);
        }
    }

    /** A landed hit gives the victim each on-hit buff of the template by its chance, for 100 frames. */
    public final void inflictBuffs(CombatUnit victim) {
        for (int i = 0; i < config.onHitBuffs.length; ++i) {
            Skill skill = config.onHitBuffs[i];
            if (Util.randomRange(0, 99) < skill.chance && !victim.hasBuff(skill.buffIndex)) {
                victim.applyBuff(skill.buffIndex, 100);
            }
        }
    }

    /** A damage roll before the victim's defence: attack min..max plus the critical bonus. */
    public final int rollDamage() {
        int dmg = getStat(3) + ((getStat(4) == getStat(3)) ? 0 : (Util.nextNonNegative() % (getStat(4) - getStat(3) + 1)));
        if (Util.randomRange(0, 1000) < getStat(9)) {
            dmg += getStat(10);
        }
        return dmg;
    }
}
