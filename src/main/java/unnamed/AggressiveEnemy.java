package unnamed;

/**
 * An elite enemy: it never sleeps and hunts the target across the whole map; type-3 boxes do not
 * knock it down, and its death runs the boss hook in CombatUnit.dropLoot.
 */
public final class AggressiveEnemy extends Enemy {

    public AggressiveEnemy(Sprite target, Pathfinder pathfinder, ItemTemplate config) {
        super(target, pathfinder, config);
        sight = Integer.MAX_VALUE;
    }

    public final void updateLogic(TileMap map) {
        awake = true;
        super.updateLogic(map);
    }
}
