package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.util.Enumeration;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Save to one of three slots from the menu, load back exactly from the title and from the menu (chests stay open). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest
{
    static String saved;

    /** New game; the first chest opened, quest 0 taken, the axe worn; then east to Map02 (out of the tutorial mode). */
    @BeforeClass
    public static void playABit()
    {
        Player hero = newGame();
        dismissToasts();
        GameData.chests[0].setOpened(true);
        GameData.quests[0].questState = 1;
        hero.equipped[0] = 0;
        GameData.equipment[0].removeCount(1);
        toField();
        assertEquals("out of the tutorial mode", 0, PlayScene.state);
    }

    static TileMap level()
    {
        return GameScreen.instance.mapScreen.level;
    }

    static GameMenu menu()
    {
        return GameScreen.instance.gameMenu;
    }

    static int mode()
    {
        return (Integer) field(menu(), "mode");
    }

    /** Everything a save keeps: map, place, hero (exp, HP, fury, equipment), items, gold, quests, chests, script variables. */
    static String state()
    {
        Player hero = GameData.player;
        StringBuilder b = new StringBuilder(level().mapName).append(" at ").append(hero.tileX).append(',').append(hero.tileY);
        b.append(" exp ").append(hero.experience).append(" hp ").append(hero.health).append(" fury ").append(hero.fury);
        b.append(" worn ").append(java.util.Arrays.toString(hero.equipped)).append(hero.heroSheetIndex);
        b.append(" gold ").append(GameData.gold).append(" items");
        for (BaseItem[] group : new BaseItem[][] { GameData.equipment, GameData.potions, GameData.materials, GameData.questItems })
        {
            for (BaseItem item : group)
            {
                b.append(' ').append(item.getCount());
            }
            b.append(" |");
        }
        b.append(" quests");
        for (MenuEntry quest : GameData.quests)
        {
            b.append(' ').append(quest.questState);
        }
        b.append(" chests");
        for (Chest chest : GameData.chests)
        {
            b.append(' ').append(chest.opened);
        }
        TreeMap<String, Integer> vars = new TreeMap<>();
        for (Enumeration e = GameData.scriptVariables.elements(); e.hasMoreElements();)
        {
            ScriptVariable v = (ScriptVariable) e.nextElement();
            vars.put(v.name, v.getValue());
        }
        return b.append(" vars ").append(vars).toString();
    }

    static void toSystemEntry(int entry)
    {
        press(SOFT_LEFT);
        assertEquals(6, GameScreen.instance.stateId);
        press(UP); // the ring wraps to "system"
        press(FIRE);
        assertEquals(4, mode());
        pressUntil("system entry " + entry, DOWN, () -> (Integer) field(menu(), "subIndex") == entry, 6);
        press(FIRE);
    }

    /** Save into empty slot 0 at once; the slot shows its date and time; saving over it asks first. */
    @Test
    public void a_saveToSlotOverwriteAsksFirst()
    {
        toSystemEntry(2);
        assertEquals("the save slots", 6, mode());
        press(FIRE);
        assertTrue(GameData.saveSlotExists[0]);
        assertTrue(GameData.saveSlotTitles[0], GameData.saveSlotTitles[0].matches("\\d{1,2}-\\d{1,2} \\d{1,2}:\\d\\d"));
        assertTrue(GameData.saveSlotTitles[0].endsWith(GameData.saveSlotDates[0]));

        GameData.gold += 7;
        saved = state();
        press(FIRE);
        assertEquals("overwrite asks first", 8, mode());
        screen(); // the slots and the question draw
        press(SOFT_RIGHT);
        assertEquals(6, mode());
        press(FIRE);
        press(FIRE);
        assertEquals(6, mode());
        GameData.gold -= 7;
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        assertEquals(2, GameScreen.instance.stateId);
    }

    /** Back to the title, its "load game": an empty slot says so, slot 0 brings back the whole state. */
    @Test
    public void b_loadFromTitleRestoresTheWholeState()
    {
        hold(DOWN, 40);
        GameData.potions[0].addCount(3);
        GameData.quests[1].questState = 1;
        toSystemEntry(5);
        MainMenu title = GameScreen.instance.titleScreen;
        assertEquals(3, title.state);
        press(FIRE);
        assertEquals(8, title.state);
        press(DOWN);
        press(FIRE);
        assertEquals("\"Chưa có lưu trữ nào\"", 17, title.state);
        waitFor("the slot list", () -> title.state == 8, 3000);
        press(UP);
        press(FIRE);
        waitFor("the saved map", () -> GameScreen.instance.stateId == 2 && GameScreen.loadProgress >= 100, 5000);
        assertEquals(saved, state());
        assertTrue("the opened chest stays open", GameData.chests[0].opened);
    }

    /** The menu's load: an empty slot says "Không có lưu trữ"; slot 0 loads. */
    @Test
    public void c_loadFromMenu()
    {
        sync();
        dismissToasts();
        hold(DOWN, 40);
        GameData.gold = 1;
        toSystemEntry(3);
        assertEquals("the load slots", 7, mode());
        press(DOWN);
        press(FIRE);
        assertEquals(8, mode());
        assertEquals(true, field(menu(), "slotEmpty")); // paints "Không có lưu trữ"
        assertEquals("Không có lưu trữ", GameData.saveSlotTitles[1]);
        press(FIRE);
        assertEquals(7, mode());
        assertEquals("back on the first slot", 0, field(menu(), "slotIndex"));
        press(FIRE);
        waitFor("the saved map", () -> GameScreen.instance.stateId == 2 && GameScreen.loadProgress >= 100, 5000);
        assertEquals(saved, state());
    }

    /** Script command 33 (autosave) takes the first empty slot only. */
    @Test
    public void d_autosaveFillsOneEmptySlot()
    {
        GameLoader.saveToSlot(GameScreen.instance, -1);
        assertArrayEquals(new boolean[] { true, true, false }, GameData.saveSlotExists);
    }
}
