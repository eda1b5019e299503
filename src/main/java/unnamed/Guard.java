package unnamed;

/**
 * An enemy that stands guard at its post: it never walks, turns to the target and strikes when
 * the target stands in line within reach. Fury skills pass it by.
 */
public final class Guard extends Enemy {

    public Guard(Sprite target, Pathfinder pathfinder, ItemTemplate config) {
        super(target, pathfinder, config);
    }

    public final void updateLogic(TileMap map) {
        countIdle();
        if (health <= 0 || !awake) {
            return;
        }

        if (target.solid && distanceTo(target) < range && inLine()) {
            if (attackCounter == 0 && isIdle()) {
                setDirection(directionTo(target));
                comboStep = 0;
                startAttack();
            }

            attackCounter = (attackCounter + 1) % attackInterval;
        }
    }
}
