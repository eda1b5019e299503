package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static unnamed.GameHarness.*;

import org.junit.Test;

import cat.platform.j2me.MainLet;

/** Exit: the confirm page, "Không" goes back, "Có" (the left soft key, not select) ends the MIDlet. */
public class ExitTest
{
    @Test
    public void exitConfirmEndsTheMidlet()
    {
        start();
        MainMenu title = GameScreen.instance.titleScreen;
        waitFor("the music prompt", () -> title.state == 14, 10000);
        press(SOFT_RIGHT);
        press(UP);
        assertEquals(7, title.state);
        press(FIRE);
        assertEquals(12, title.state);
        press(SOFT_RIGHT);
        assertEquals(7, title.state);
        press(FIRE);
        press(FIRE);
        assertNotNull("select is not the \"Có\" soft key", MainLet.instance);
        assertEquals(12, title.state);
        press(SOFT_LEFT);
        waitFor("the MIDlet to end", () -> MainLet.instance == null, 3000);
    }
}
