package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 3's jobs: new game onto map 1, walking (arrows and 2/4/6/8, walls, the NPC, the camera), the warps both ways. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest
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
    }

    /** Map 1 with the hero at the init script's tile, the elder NPC, the tutorial mode and the HUD (HP bar, quick slot). */
    @Test
    public void a_newGameShowsMap1HeroNpcAndHud()
    {
        assertEquals("Map01.map", level().mapName);
        assertEquals(4, hero.tileX);
        assertEquals(10, hero.tileY);
        assertTrue(level().sprites.findById(0) == hero);
        Sprite elder = level().sprites.findById(1);
        assertNotNull("the elder stands on the map", elder);
        assertEquals("Trưởng làng", elder.label);
        assertEquals(2, PlayScene.state);
        waitFor("the title toast to go", () -> !GameData.isDirty, 4000);
        int[] px = screen();
        int hp = px[8 * 320 + 60];
        assertTrue("the HP bar is red: " + Integer.toHexString(hp), (hp >> 16) > 0xa0 && (hp >> 8 & 0xff) < 0x60);
        int slot = px[226 * 320 + 12];
        assertTrue("the quick slot shows the potion: " + Integer.toHexString(slot), (slot >> 16) > 0xa0 && (slot & 0xff) < 0x60);
    }

    /** One tile a short press (arrows and 2/4/6/8), several while held; walls and the NPC stop him; the view follows. */
    @Test
    public void b_walkingStepsTilesStopsAtWallsAndNpcAndScrolls()
    {
        int[][] moves = { { RIGHT, 1, 0 }, { LEFT, -1, 0 }, { DOWN, 0, 1 }, { UP, 0, -1 }, { num(6), 1, 0 }, { num(4), -1, 0 },
                { num(8), 0, 1 }, { num(2), 0, -1 } };
        for (int[] m : moves)
        {
            int x = hero.tileX, y = hero.tileY;
            hold(m[0], 40);
            waitFor("the step to end", () -> hero.stepCount == 0, 2000);
            assertEquals("key " + m[0], x + m[1], hero.tileX);
            assertEquals("key " + m[0], y + m[2], hero.tileY);
        }
        int x = hero.tileX;
        hold(RIGHT, 700);
        waitFor("the steps to end", () -> hero.stepCount == 0, 2000);
        assertTrue("held: several tiles, " + (hero.tileX - x), hero.tileX - x >= 3);
        assertEquals("whole tiles only", 8, hero.x % 16);

        walkTo(5, 5);
        hold(UP, 40);
        sleep(300);
        assertEquals("the house wall stops him", 5, hero.tileY);
        assertEquals("but he turns", 1, hero.direction);

        walkTo(7, 7);
        hold(UP, 40);
        sleep(300);
        assertEquals("the elder (7,6) stops him", 7, hero.tileY);

        walkTo(15, 10);
        sleep(200);
        assertEquals("the view is centred on him", hero.x - 160, level().viewX);
        assertEquals(hero.y - 120, level().viewY);
    }

    /** The warp at Map01 (29,10) loads Map02 with its title toast; the one at Map02 (1,10) leads back to Map01 (28,10). */
    @Test
    public void c_warpsToMap2AndBack()
    {
        walkTo(28, 10);
        hold(RIGHT, 40);
        waitFor("Map02", () -> level().mapName.equals("Map02.map") && GameScreen.loadProgress >= 100, 5000);
        assertEquals(2, hero.tileX);
        assertEquals(10, hero.tileY);
        assertEquals("a map change from the map ends the tutorial mode", 0, PlayScene.state);
        waitFor("the title toast", () -> GameData.isDirty && GameData.currentScene instanceof Announcement, 2000);
        assertEquals("Cánh Đồng Phía Đông", GameData.currentScene.lines[0]);
        press(FIRE);
        waitFor("the toasts to go", () -> !GameData.isDirty && GameData.activeEffects.isEmpty(), 5000);

        hold(LEFT, 40);
        waitFor("Map01", () -> level().mapName.equals("Map01.map") && GameScreen.loadProgress >= 100, 5000);
        waitFor("the hero placed", () -> hero.tileX == 28, 1000);
        assertEquals(10, hero.tileY);
    }
}
