package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game ring menu (left soft key on the map) and its five pages. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest
{
    static Player hero;

    /** New game, then east over to Map02: a map change from the map ends the tutorial mode (which has no menu). */
    @BeforeClass
    public static void toMap2OutOfTutorial()
    {
        hero = newGame();
        dismissToasts();
        toField();
        assertEquals("a map change from the map ends the tutorial mode", 0, PlayScene.state);
    }

    static GameMenu menu()
    {
        return GameScreen.instance.gameMenu;
    }

    static int mode()
    {
        return (Integer) field(menu(), "mode");
    }

    static String[] text()
    {
        return (String[]) field(menu(), "textLines");
    }

    static void openPage(int page)
    {
        press(SOFT_LEFT);
        assertEquals("the left soft key opens the menu", 6, GameScreen.instance.stateId);
        pressUntil("ring entry " + page, DOWN, () -> (Integer) field(menu(), "cursor") == page, 5);
        press(FIRE);
        assertEquals(page, mode());
        screen(); // the page draws
    }

    static void backToMap()
    {
        press(SOFT_RIGHT);
        assertEquals("back on the ring", 5, mode());
        press(SOFT_RIGHT);
        assertEquals("the right soft key returns to the map", 2, GameScreen.instance.stateId);
    }

    /** Ring of five: down/up move round it (and wrap), FIRE opens the page, the right soft key goes back, then to the map. */
    @Test
    public void a_ringOpensEachPageAndReturns()
    {
        press(SOFT_LEFT);
        assertEquals(6, GameScreen.instance.stateId);
        assertEquals(5, mode());
        for (int page = 0; page < 5; page++)
        {
            assertEquals(page, field(menu(), "cursor"));
            press(FIRE);
            assertEquals("page " + MenuLabels.menuLabels[page], page, mode());
            press(SOFT_RIGHT);
            assertEquals(5, mode());
            press(DOWN);
        }
        assertEquals("wraps to the first entry", 0, field(menu(), "cursor"));
        press(UP);
        assertEquals("and back to the last", 4, field(menu(), "cursor"));
        press(SOFT_RIGHT);
        assertEquals(2, GameScreen.instance.stateId);
        assertEquals("still out of the tutorial", 0, PlayScene.state);
    }

    /** Status: HP (x10), level, attack, defence of the hero. */
    @Test
    public void b_statusShowsLevelHpAttackDefence()
    {
        openPage(0);
        assertArrayEquals(new String[] { "Máu:" + hero.health * 10, "Lever:" + hero.getStat(0), "Tấn công:" + hero.getStat(4),
                "Phòng ngự:" + hero.getStat(11) }, text());
        backToMap();
    }

    /** Bag: owned items with counts, 8 a page; equipping one his level allows raises attack, one he can't is refused. */
    @Test
    public void c_bagListsPagesEquipsAndRefuses()
    {
        GameData.equipment[4].addCount(1); // "Mũ sắt", needs level 5
        GameData.equipment[3].addCount(1); // "Giày thợ săn"
        GameData.potions[2].addCount(1); // "Tiên đan"
        openPage(1);
        Vector list = (Vector) field(menu(), "listItems");
        Vector owned = new Vector();
        for (BaseItem[] group : new BaseItem[][] { GameData.equipment, GameData.potions, GameData.materials, GameData.questItems })
        {
            for (BaseItem item : group)
            {
                if (item.getCount() > 0)
                {
                    owned.addElement(item);
                }
            }
        }
        assertEquals(owned, list);
        assertTrue("more than a page: " + list.size(), list.size() > 8);
        for (int i = 0; i < 4; i++)
        {
            press(DOWN); // two on
        }
        assertEquals("the 9th item is on page 2", 1, field(menu(), "pageIndex"));
        for (int i = 0; i < 4; i++)
        {
            press(UP);
        }
        assertEquals(0, field(menu(), "pageIndex"));

        assertEquals("Amber Ji", ((BaseItem) list.elementAt(0)).name);
        int attack = hero.getStat(4);
        press(FIRE);
        assertEquals(0, hero.equipped[0]);
        assertEquals("taken from the bag", 0, GameData.equipment[0].getCount());
        assertEquals("Đã được trang bị", text()[0]);
        assertEquals("his attack rises", attack + GameData.equipment[0].statValues[4], hero.getStat(4));

        int at = list.indexOf(GameData.equipment[4]);
        pressUntil("Mũ sắt", RIGHT, () -> (Integer) field(menu(), "itemIndex") == at, 8);
        press(FIRE);
        assertEquals("Không đủ cấp", text()[0]);
        assertEquals(-1, hero.equipped[2]);
        assertEquals(1, GameData.equipment[4].getCount());
        backToMap();

        // the last item, the only one of its kind, put on: the list shrinks under the cursor, which stays on it
        for (BaseItem[] group : new BaseItem[][] { GameData.equipment, GameData.potions, GameData.materials, GameData.questItems })
        {
            for (BaseItem item : group)
            {
                item.set(0);
            }
        }
        GameData.equipment[1].set(1); // "Black A"
        GameData.equipment[3].set(1); // "Giày thợ săn", last
        openPage(1);
        press(RIGHT);
        press(FIRE);
        assertEquals(3, hero.equipped[3]);
        assertEquals("on the one item left", 0, field(menu(), "itemIndex"));
        press(FIRE);
        assertEquals(1, hero.equipped[1]);
        backToMap();
    }

    /** Skills: each skill's text, left/right move over the five; quests: every active quest and no other. */
    @Test
    public void d_skillsAndQuestsPages()
    {
        openPage(2);
        assertEquals(GameData.heroSkills[0].subtitle, String.join("", text()));
        press(RIGHT);
        assertEquals(GameData.heroSkills[1].subtitle, String.join("", text()));
        press(LEFT);
        press(LEFT);
        assertEquals("wraps to the last skill", GameData.heroSkills[4].subtitle, String.join("", text()));
        backToMap();

        GameData.quests[0].questState = 1;
        GameData.quests[1].questState = 1;
        openPage(3);
        String page = String.join("", text());
        assertTrue(page, page.contains(GameData.quests[0].label) && page.contains(GameData.quests[1].label));
        assertTrue(page, page.contains("Tiền" + GameData.quests[0].questRewards.rewardGold));
        backToMap();
    }

    /** System: continue, music on/off, help pages, back to the title. */
    @Test
    public void e_systemContinueMusicHelpTitle()
    {
        openPage(4);
        press(FIRE);
        assertEquals("continue", 2, GameScreen.instance.stateId);

        openPage(4);
        press(DOWN);
        boolean music = GameData.soundOn;
        press(FIRE);
        assertNotEquals("music toggled", music, GameData.soundOn);
        press(FIRE);
        assertEquals(music, GameData.soundOn);

        pressUntil("help", DOWN, () -> (Integer) field(menu(), "subIndex") == 4, 5);
        press(FIRE);
        assertEquals(true, field(menu(), "showHelp"));
        press(RIGHT);
        assertEquals("pages on", Math.min(1, MainMenu.helpPageCount - 1), GameScreen.instance.titleScreen.helpPage);
        press(FIRE);
        assertEquals("help closed", 5, mode());

        press(FIRE); // the ring cursor is still on "system"
        assertEquals(4, mode());
        pressUntil("back to the title", DOWN, () -> (Integer) field(menu(), "subIndex") == 5, 6);
        press(FIRE);
        assertEquals(1, GameScreen.instance.stateId);
        assertEquals("the title carousel on \"load\"", 3, GameScreen.instance.titleScreen.state);
    }
}
