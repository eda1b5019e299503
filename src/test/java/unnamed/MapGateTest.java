package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.Test;

/**
 * The warp to Map08 on the field (Map02, tile 28,3) opens the purchase page, "Không" leaves Map08 closed; the
 * field's enemies then kill the hero (one step down, in the archer tower's reach, which the walk never comes near):
 * the death line, the death page, "Không" to the title.
 */
public class MapGateTest
{
    /** Walks towards the tile (x first, then y) while on the same map: closes banners, strikes what blocks the way. */
    static void walk(int tx, int ty)
    {
        Player h = GameData.player;
        String map = GameScreen.instance.mapScreen.level.mapName;
        for (int i = 0; i < 30 && (h.tileX != tx || h.tileY != ty) && GameScreen.instance.stateId == 2
                && map.equals(GameScreen.instance.mapScreen.level.mapName); i++)
        {
            h.health = h.getStat(1); // the field's enemies bite on the way: he must reach the gate alive
            int x = h.x;
            int y = h.y;
            int tiles = Math.abs(h.tileX != tx ? tx - h.tileX : ty - h.tileY);
            hold(h.tileX < tx ? RIGHT : h.tileX > tx ? LEFT : h.tileY < ty ? DOWN : UP, tiles > 1 ? 200 * tiles - 220 : 40);
            waitFor("the step to end", () -> h.stepCount == 0 || GameData.messageShown && GameData.currentMessage.modal, 2000);
            if (GameData.messageShown && GameData.currentMessage.modal)
            {
                press(FIRE);
            }
            else if (h.x == x && h.y == y)
            {
                press(FIRE);
                waitFor("the strike to end", () -> h.state == 0, 3000);
            }
        }
    }

    @Test
    public void warpToMap08OpensThePageThenTheHeroDies()
    {
        newGame();
        SceneTest.closeMapBanner();
        walkTo(28, 10);
        walk(29, 10);
        waitForMap("Map02", 2, 10); // to the load's end: a key pressed while it runs reaches the field
        walk(20, 10);
        walk(20, 3);
        walk(28, 3);
        waitFor("the purchase page", () -> GameScreen.instance.stateId == 9, 3000);
        assertEquals("the Map08 gate's page", 0, Config.screenId);
        assertEquals("on the warp", 28, GameData.player.tileX);
        press(SOFT_RIGHT);
        assertEquals(2, GameScreen.instance.stateId);
        assertTrue("Map08 stays closed", GameScreen.instance.mapScreen.level.mapName.startsWith("Map02"));
        assertFalse(Config.restricted);

        walk(28, 4); // 14 tiles above the tower (28,18), inside its 240 px; the slime or the wolf may have died on the walk
        GameData.player.health = 1; // the tower's next arrow (or any enemy's hit) kills him (keeps the test short)
        waitFor("the hero's death", () -> GameScreen.instance.stateId == 9 && Config.screenId == 4, 15000);
        assertEquals(0, GameData.player.health);
        assertEquals(1, PlayScene.state);
        assertTrue("\"Anh hùng, hãy bắt đầu lại!\"", PurchaseTest.deathTextShown());
        press(SOFT_RIGHT);
        assertEquals("the title", 1, GameScreen.instance.stateId);
        assertEquals(3, GameScreen.instance.titleScreen.state);
        assertEquals(0, PlayScene.state);
    }
}
