package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.Test;

/** The chest south of the start (Map01 tile 4,15) opens with FIRE, hands out its items and gold once, then says it is open. */
public class ChestTest
{
    @Test
    public void chestHandsOutOnceThenSaysItIsOpen()
    {
        newGame();
        dismissToasts();
        Chest chest = GameData.chests[0];
        int gold = GameData.gold;
        int potions = GameData.potions[0].getCount();
        walkTo(4, 14); // facing down, at the chest
        press(FIRE);
        assertTrue(chest.opened);
        assertEquals("drawn open", 1, field(chest, "openState"));
        assertEquals("the chest's gold", gold + 50, GameData.gold);
        assertEquals("the chest's 2 potions", potions + 2, GameData.potions[0].getCount());
        assertTrue("the summary shows", GameData.messageShown && GameData.currentMessage instanceof ChoiceMenu);
        assertArrayEquals(new String[] { GameData.potions[0].name, "Tiền" }, (String[]) field(GameData.currentMessage, "labels"));
        assertArrayEquals(new Integer[] { 2, 50 }, (Integer[]) field(GameData.currentMessage, "counts"));
        press(FIRE);
        assertFalse("FIRE closes the summary", GameData.messageShown);

        press(FIRE);
        assertTrue(GameData.messageShown && GameData.currentMessage instanceof Announcement);
        assertEquals("箱子是开着的", GameData.currentMessage.lines[0]);
        assertEquals("nothing more", gold + 50, GameData.gold);
        assertEquals(potions + 2, GameData.potions[0].getCount());
    }
}
