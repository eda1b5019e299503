package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The smith's forge (Map01 actor 4, forge.sc, command 71): Amber Ji + 5 Ủi (+ catalysts) make Xia Ji Chek for 500. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ForgeTest
{
    static BaseItem AXE, ARMOUR, PRODUCT, ORE, AMBER, STONE;

    @BeforeClass
    public static void toTheForge()
    {
        newGame();
        AXE = GameData.equipment[0];
        ARMOUR = GameData.equipment[1];
        PRODUCT = GameData.equipment[2];
        ORE = GameData.materials[0];
        AMBER = GameData.materials[12];
        STONE = GameData.materials[13];
        dismissToasts();
        walkTo(19, 7); // below the smith, facing him
        press(FIRE);
        pressUntil("the forge", FIRE, () -> GameScreen.instance.stateId == 10, 8);
        assertEquals("the tabs", 0, state());
        press(FIRE);
        assertEquals("the item grid", 1, state());
    }

    static SynthesisScreen forge()
    {
        return GameScreen.instance.synthesisScreen;
    }

    static int state()
    {
        return (Integer) field(forge(), "state");
    }

    static void select(BaseItem item)
    {
        int at = ((Vector) field(forge(), "items")).indexOf(item);
        pressUntil(item.name, RIGHT, () -> (Integer) field(forge(), "cursor") == at, 6);
        press(FIRE);
    }

    /** Equipment, 5 ore, and a catalyst with its amount (the chooser: down adds one). */
    static void pick(BaseItem equipment, BaseItem material, BaseItem catalyst, int amount)
    {
        select(equipment);
        select(material);
        select(catalyst);
        for (int i = 0; i < amount; i++)
        {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(amount, field(forge(), "amount"));
        screen(); // the picks draw
    }

    /** The job: pick, confirm the cost, the product appears (or the failure shows); the inputs and the gold are spent. */
    @Test
    public void a_forgeWithCatalyst()
    {
        int gold = GameData.gold, axes = AXE.getCount(), ore = ORE.getCount(), amber = AMBER.getCount();
        assertTrue(axes == 1 && ore == 5 && amber == 2);
        pick(AXE, ORE, AMBER, 2);
        press(SOFT_LEFT);
        assertEquals("the cost to confirm", 2, state());
        press(FIRE);
        waitFor("the result", () -> state() == 4 || state() == 5, 6000);
        boolean made = state() == 4;
        assertEquals(gold - 500, GameData.gold);
        assertEquals(0, AXE.getCount());
        assertEquals(0, ORE.getCount());
        assertEquals(0, AMBER.getCount());
        assertEquals(made ? 1 : 0, PRODUCT.getCount());
        press(FIRE);
        assertEquals(1, state());
    }

    /** Too few ore is refused; a wrong pair is "wrong materials"; short of the cost nothing is spent; 3 Đá Rồng (+60) always succeed. */
    @Test
    public void b_materialsCostAndCatalystRules()
    {
        AXE.set(1);
        ORE.set(4);
        STONE.set(3);
        press(SOFT_RIGHT);
        press(FIRE); // the grid again, listing the new items
        select(ARMOUR);
        select(ORE);
        assertEquals("4 ore: \"Thiếu nguyên liệu\"", -1, field(forge(), "secondSlot"));
        ORE.set(5);
        press(FIRE);
        press(SOFT_LEFT);
        assertEquals("Black A + ore: wrong materials", 6, state());
        press(FIRE);

        pick(AXE, ORE, STONE, 3);
        press(SOFT_LEFT);
        GameData.gold = 499;
        press(FIRE);
        assertEquals("short of 500", 7, state());
        assertEquals(499, GameData.gold);
        assertTrue(AXE.getCount() == 1 && ORE.getCount() == 5 && STONE.getCount() == 3);
        press(FIRE);

        int made = PRODUCT.getCount();
        GameData.gold = 500;
        pick(AXE, ORE, STONE, 3);
        press(SOFT_LEFT);
        press(FIRE);
        waitFor("the result", () -> state() == 4 || state() == 5, 6000);
        assertEquals("success", 4, state());
        assertEquals(made + 1, PRODUCT.getCount());
        assertTrue(AXE.getCount() == 0 && ORE.getCount() == 0 && STONE.getCount() == 0 && GameData.gold == 0);
        press(FIRE);
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        assertEquals("back on the map", 2, GameScreen.instance.stateId);
    }
}
