package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game onto map 1, walking (arrows and 2/4/6/8, walls, the NPC, the camera), the warps both ways. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest
{
    static Player hero;

    static TileMap level()
    {
        return GameScreen.instance.mapScreen.level;
    }

    static boolean differs(int[] a, int[] b, int x, int y, int w, int h)
    {
        for (int yy = y; yy < y + h; yy++)
        {
            for (int xx = x; xx < x + w; xx++)
            {
                if (a[yy * 320 + xx] != b[yy * 320 + xx])
                {
                    return true;
                }
            }
        }
        return false;
    }

    static volatile int lowestProgress = 100;

    /** Starts the game, then "new game", noting the loading bar's progress meanwhile. */
    @BeforeClass
    public static void startNewGame()
    {
        start();
        Thread watch = new Thread(() -> {
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                    && (GameData.player == null || GameData.player.tileX + GameData.player.tileY == 0);)
            {
                lowestProgress = Math.min(lowestProgress, GameScreen.loadProgress);
                sleep(2);
            }
        });
        watch.setDaemon(true);
        watch.start();
        hero = newGame();
    }

    /** The loading bar, then Map 1 with the hero at the init script's tile, the elder NPC, the tutorial mode and the HUD (HP bar, quick slot). */
    @Test
    public void a_newGameShowsMap1HeroNpcAndHud()
    {
        assertTrue("the loading bar", lowestProgress < 50);
        assertEquals("Map01.map", level().mapName);
        assertEquals(4, hero.tileX);
        assertEquals(10, hero.tileY);
        waitFor("the view on him from the start", () -> level().viewY == hero.y - 120, 2000);
        assertTrue(level().sprites.findById(0) == hero);
        Sprite elder = level().sprites.findById(1);
        assertNotNull("the elder stands on the map", elder);
        assertEquals("Trưởng làng", elder.label);
        assertEquals(2, PlayScene.state);
        waitFor("the title toast", () -> GameData.messageShown && GameData.currentMessage.lines[0].equals("Làng Khởi Nguyên"), 3000);
        dismissToasts();
        sleep(150);
        int[] full = screen();
        int hp = hero.health;
        hero.health = hp / 2;
        sleep(150);
        int[] half = screen();
        hero.health = hp;
        assertTrue("the HUD's HP bar shortens with the HP", differs(full, half, 0, 0, 160, 30));
        int potions = GameData.potions[0].getCount();
        GameData.potions[0].set(0);
        sleep(150);
        int[] none = screen();
        GameData.potions[0].set(potions);
        assertTrue("the quick slot shows the potions", differs(full, none, 0, 200, 40, 40));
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

        walkTo(7, 7);
        hold(UP, 40);
        sleep(300);
        assertEquals("the elder (7,6) stops him", 7, hero.tileY);
        assertEquals("but he turns", 1, hero.direction);

        walkTo(15, 11);
        hold(DOWN, 40);
        sleep(300);
        assertEquals("the pond (15,12) stops him", 11, hero.tileY);
        assertEquals("the view is centred on him", hero.x - 160, level().viewX);
        assertEquals(hero.y - 120, level().viewY);
    }

    /** The warp at Map01 (29,10) loads Map02 (its autorun notice, then its title toast); the one at Map02 (1,10) leads back to Map01 (28,10). */
    @Test
    public void c_warpsToMap2AndBack()
    {
        walkTo(28, 10);
        hold(RIGHT, 40);
        waitForMap("Map02", 2, 10);
        waitFor("a map change from the map to end the tutorial mode", () -> PlayScene.state == 0, 1000);
        waitFor("the autorun event's notice (field.sc)", () -> GameData.messageShown
                && GameData.currentMessage.lines[0].startsWith("Cánh đồng có quái vật"), 3000);
        waitFor("the title toast", () -> GameData.messageShown && GameData.currentMessage instanceof Announcement
                && GameData.currentMessage.lines[0].equals("Cánh Đồng Phía Đông"), 5000);
        press(FIRE);
        assertTrue("FIRE dismisses it", !GameData.messageShown && GameData.messageQueue.isEmpty());

        hold(LEFT, 40);
        waitForMap("Map01", 28, 10);
    }
}
