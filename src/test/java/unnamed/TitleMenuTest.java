package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The title screen's jobs: start, carousel, help, about, sound, load with no saves. */
public class TitleMenuTest
{
    static MainMenu title()
    {
        return GameScreen.instance.titleScreen;
    }

    /** Start: the logo splash, then "Mở âm nhạc?" (answered "Không"), then the carousel on "new game". */
    @BeforeClass
    public static void startAndAnswerMusicPrompt()
    {
        start();
        waitFor("the music prompt", () -> title().state == 14, 10000);
        press(SOFT_RIGHT);
        waitFor("the carousel", () -> title().state == 2, 2000);
        assertTrue("music stays off", !GameData.soundOn);
    }

    static void toEntry(int state)
    {
        pressUntil("title entry " + state, DOWN, () -> title().state == state, 6);
    }

    @Test
    public void carouselCyclesItsSixEntries()
    {
        toEntry(2);
        for (int expected : new int[] { 3, 4, 5, 6, 7, 2 })
        {
            press(DOWN);
            assertEquals(expected, title().state);
        }
        press(UP);
        assertEquals(7, title().state);
        press(num(8));
        assertEquals(2, title().state);
    }

    @Test
    public void helpPagesAndBack()
    {
        toEntry(5);
        press(FIRE);
        assertEquals(10, title().state);
        press(DOWN);
        assertEquals("down pages on, up to the last page", Math.min(1, MainMenu.helpPageCount - 1), title().helpPage);
        press(UP);
        press(UP);
        assertEquals("no page before the first", 0, title().helpPage);
        press(SOFT_RIGHT);
        assertEquals(5, title().state);
    }

    @Test
    public void aboutScrollsAndBack()
    {
        toEntry(6);
        press(FIRE);
        assertEquals(11, title().state);
        press(SOFT_RIGHT);
        assertEquals(6, title().state);
    }

    @Test
    public void soundEntryTogglesMusic()
    {
        toEntry(4);
        press(FIRE);
        assertEquals(9, title().state);
        boolean before = GameData.soundOn;
        press(FIRE);
        assertNotEquals(before, GameData.soundOn);
        press(FIRE);
        assertEquals(before, GameData.soundOn);
        press(SOFT_RIGHT);
        assertEquals(4, title().state);
    }

    @Test
    public void loadWithNoSavesSaysSoThenReturns()
    {
        toEntry(3);
        press(FIRE);
        assertEquals(8, title().state);
        press(FIRE);
        assertEquals("\"Chưa có lưu trữ nào\"", 17, title().state);
        waitFor("the slot list again", () -> title().state == 8, 3000);
        press(SOFT_RIGHT);
        assertEquals(3, title().state);
    }
}
