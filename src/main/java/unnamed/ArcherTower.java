/*
 * A ranged enemy with a reach of 240. While the target is within reach, each logic tick steps an
 * attack counter modulo attackInterval. At count 0, if the unit is idle, it faces the target and
 * starts an attack. At other counts, or when the target is out of reach, it chases if free and not
 * moving. When the attack animation ends, an arrow tween is launched at the target's mid-height
 * before the base class returns the unit to state 0.
 */
package unnamed;

public final class ArcherTower extends Enemy {

    private int frameIndex;

    public ArcherTower(Sprite target, Pathfinder pathfinder, ItemTemplate config) {
        super(target, pathfinder, config);
        range = 240;
    }

    public final void updateLogic(TileMap map) {
        countIdle();

        if (health <= 0) return;

        if (distanceTo(target) < range) {
            if (attackCounter == 0) {
                if (isIdle()) {
                    setDirection(directionTo(target));
                    comboStep = 0;
                    startAttack();
                }
            } else if (isFree() && !moving) {
                chase(map);
            }

            attackCounter = (attackCounter + 1) % attackInterval;
            return;
        }

        if (isFree() && !moving) {
            chase(map);
        }
    }

    public final void onAttackEnd() {
        int distance = distanceTo(target);
        // Flight time is a quarter of the distance, so a target 200 away is reached after 50 tween
        // steps.
        int travelTime = distance >> 2;
        CachedAnimation arrow = new CachedAnimation("/" + config.arrowSprite);
        // Picks one of the arrow animation's last four frames, offset by facing: direction 2 gives
        // count - 2.
        this.frameIndex = arrow.getCount() - 4 + direction;
        arrow.advance(this.frameIndex, -1);

        GameScreen.instance.mapScreen.battle.add(new TweenSprite(x, y - height,
                target.x, target.y - target.height / 2, travelTime, rollDamage(),
                faction, 1, arrow, frameIndex), true);
        super.onAttackEnd();
    }
}
