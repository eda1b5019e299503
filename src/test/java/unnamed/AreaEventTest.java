package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.Test;

/** The area event job: stepping onto Map01's flowers (22..23, 14..15) runs storm.sc, whose effects show; its
 *  choice "Thua cuộc" opens the game-over screen, whose left soft key leads back to the title. */
public class AreaEventTest
{
    static boolean overlay(String name)
    {
        for (int i = 0; i < GameData.overlays.size(); i++)
        {
            if (name.equals(((Widget) GameData.overlays.elementAt(i)).name))
            {
                return true;
            }
        }
        return false;
    }

    static int weather() throws Exception
    {
        java.lang.reflect.Field f = PlayScene.class.getDeclaredField("weatherType");
        f.setAccessible(true);
        return f.getInt(GameScreen.instance.mapScreen);
    }

    @Test
    public void stormEventThenGameOverToTitle() throws Exception
    {
        newGame();
        dismissToasts();
        GameScreen v = GameScreen.instance;
        TileMap level = v.mapScreen.level;
        walkTo(22, 13);
        hold(DOWN, 40);
        waitFor("the notice", () -> GameData.messageShown && String.join("", GameData.currentMessage.lines).contains("tối sầm"), 2000);
        assertEquals("letterbox", 24, v.targetTopHeight);
        waitFor("the letterbox bars", () -> v.topHeight == 24 && v.bottomY == 216, 3000);
        waitFor("the camera pan to (256,208)", () -> level.viewX == 256 - 168 && level.viewY == 208 - 128, 3000);
        waitFor("the overlay picture", () -> overlay("p1"), 3000);
        assertTrue("shake", GameScreen.shakeFrames > 0);
        assertTrue("flash", GameScreen.flashFrames > 0 && GameScreen.flashColor == 0xffffff);
        assertEquals("rain", 1, weather());
        waitFor("the overlay to go", () -> !overlay("p1"), 4000);
        assertEquals("the rain stops", 0, weather());
        waitFor("the bars to go", () -> v.topHeight == 0, 3000);
        waitFor("the closing notice", () -> GameData.messageShown && String.join("", GameData.currentMessage.lines).contains("quang đãng"), 4000);
        waitFor("the choice", () -> GameData.choiceShown, 3000);
        press(DOWN);
        press(FIRE);
        waitFor("the game-over screen", () -> v.stateId == 1 && v.titleScreen.state == 16, 3000);
        press(SOFT_LEFT);
        assertEquals("the title carousel", 2, v.titleScreen.state);
    }
}
