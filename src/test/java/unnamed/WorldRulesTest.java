package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The world rules: which tiles block a step, and when a warp takes the hero to its target. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldRulesTest
{
    static Player hero;

    static TileMap level()
    {
        return GameScreen.instance.mapScreen.level;
    }

    @BeforeClass
    public static void startNewGame()
    {
        hero = newGame();
        dismissToasts();
    }

    /** Map edge, trees, water and walls block; grass and road do not; a solid sprite blocks its tile, a hidden one not. */
    @Test
    public void a_blockedTiles()
    {
        TileMap m = level();
        assertFalse("row 0 / column 0", m.isPassable(0, 10) || m.isPassable(5, 0));
        assertFalse("off the map", m.isFree(hero, -1, 10) || m.isFree(hero, 30, 10) || m.isFree(hero, 5, 20));
        assertFalse("tree border", m.isFree(hero, 29, 5));
        assertFalse("pond", m.isFree(hero, 15, 12));
        assertFalse("house wall", m.isFree(hero, 5, 4));
        assertTrue("road and grass", m.isFree(hero, 3, 10) && m.isFree(hero, 3, 12));
        assertTrue("his own tile", m.isFree(hero, hero.tileX, hero.tileY));
        Sprite elder = m.sprites.findById(1);
        assertTrue("the ground under the elder is passable", m.isPassable(7, 6));
        assertFalse("the elder blocks his tile", m.isFree(hero, 7, 6));
        elder.solid = false;
        assertTrue("a hidden NPC does not", m.isFree(hero, 7, 6));
        elder.solid = true;
    }

    /** A unit struck mid-step turns to face the attacker (Sprite.setDirection) and still ends the step, on the tile grid,
     *  on the tile it was walking to. */
    @Test
    public void a_struckMidStepEndsOnTheTileItWasWalkingTo()
    {
        Sprite unit = new Sprite(1, null, null);
        unit.setPosition(3 * 16 + 8, 12 * 16 + 8);
        assertTrue(unit.startStep(level(), 3));
        unit.update(level());
        unit.update(level());
        assertTrue("mid-step", unit.stepCount > 0 && unit.stepCount < 16);
        unit.setDirection(0);
        while (unit.stepCount > 0)
        {
            unit.update(level());
        }
        assertEquals("on (4,12)", 4 * 16 + 8, unit.x);
        assertEquals(12 * 16 + 8, unit.y);
        assertEquals("facing the attacker", 0, unit.direction);
    }

    /** A warp fires only when one of his steps ends on it (a tile without one does nothing): put on Map01's warp (29,10)
     *  by a changemap he stays; a step off and back on takes him to its target, Map02 (2,10). */
    @Test
    public void b_warpFiresAtTheEndOfAStep()
    {
        assertFalse(level().useWarpAt(3, 10));
        runScript(script(27, new String[] { "Map01" }, new int[] { 29, 10 }, 52, new String[0], new int[0]));
        waitForMap("Map01", 29, 10);
        dismissToasts();
        sleep(200);
        assertEquals("Map01.map", level().mapName);
        hold(LEFT, 40);
        waitFor("the step off", () -> hero.tileX == 28 && hero.stepCount == 0, 2000);
        assertEquals("Map01.map", level().mapName);
        hold(RIGHT, 40);
        waitForMap("Map02", 2, 10);
    }
}
