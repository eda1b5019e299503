package unnamed;

import static unnamed.GameHarness.*;

import org.junit.Test;

public class ExploreTest
{
    static void p(String s)
    {
        System.out.println("XX " + s);
    }

    static void dump()
    {
        Player h = GameData.mainMenu;
        p("t=" + System.currentTimeMillis() % 100000 + " state=" + GameScreen.instance.stateId + " ps=" + PlayScene.state + " map=" + GameScreen.instance.mapScreen.level.mapName
                + " hero=" + (h == null ? "-" : h.x / 16 + "," + h.y / 16 + " hp=" + h.health) + " cfg=" + Config.screenId + " cur=" + MainLet().getClass().getSimpleName()
                + " tw=" + (TextWrapper.getInstance().lines == null ? "-" : TextWrapper.getInstance().lineCount + "/" + TextWrapper.getInstance().charSpacing + " " + String.join("|", TextWrapper.getInstance().lines)));
    }

    static Object MainLet()
    {
        return cat.platform.j2me.MainLet.getDisplay().getCurrent();
    }

    @Test
    public void explore()
    {
        SceneTest.newGame();
        for (int i = 0; i < 30; i++) { GameScreen g = GameScreen.instance; p("tr=" + g.transitioning + " lp=" + g.loadProgress + " dirty=" + GameData.isDirty + " cnt=" + GameData.mainMenu.counter + " busy=" + GameData.mainMenu.isBusy() + " paused=" + GameData.isPaused + " fading=" + GameData.isFading + " cr=" + g.circleRadius+ " tt=" + g.transitionType); sleep(200);}
        dump();
        press(SOFT_RIGHT);
        dump();
        press(SOFT_LEFT);
        dump();
        press(SOFT_LEFT);
        sleep(300);
        dump();
        for (int k : new int[] { DOWN, UP, SOFT_LEFT, SOFT_LEFT, 0, SOFT_LEFT, SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT, SOFT_LEFT, 0 })
        {
            if (k != 0)
                press(k);
            sleep(300);
            p("key " + k);
            dump();
        }
        press(SOFT_RIGHT);
        dump();
        press(SOFT_RIGHT);
        dump();
        SceneTest.walkTo(29, 10);
        sleep(1000);
        dump();
        for (int i = 0; i < 60; i++)
        {
            hold(RIGHT, 40);
            sleep(500);
            dump();
            if (PlayScene.state == 1 || GameScreen.instance.stateId == 9)
                break;
        }
        sleep(1000);
        dump();
    }
}
