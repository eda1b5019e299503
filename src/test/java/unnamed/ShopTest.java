package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameHarness.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The merchant (Map01 actor 2, shop.sc: potions or equipment) and the cloth seller (actor 3, shop2.sc: materials). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest
{
    @BeforeClass
    public static void startNewGame()
    {
        newGame();
        dismissToasts();
        walkTo(12, 7); // below the merchant, facing him
    }

    static ShopScreen shop()
    {
        return GameScreen.instance.shopScreen;
    }

    static int state()
    {
        return (Integer) field(shop(), "state");
    }

    /** Talks to the NPC faced, answers his question with the given entry (-1: none asked) and returns on the Buy/Sell/Cancel menu. */
    static void talkToShop(int answer)
    {
        press(FIRE);
        pressUntil("the shop or its question", FIRE, () -> GameData.choiceShown || GameScreen.instance.stateId == 5, 6);
        if (answer >= 0)
        {
            for (int i = 0; i < answer; i++)
            {
                press(DOWN);
            }
            press(FIRE);
        }
        assertEquals("the shop", 5, GameScreen.instance.stateId);
        assertEquals("Mua / Bán / Hủy", 11, state());
        screen(); // and draws
    }

    static void leaveShop()
    {
        press(SOFT_RIGHT);
        assertEquals(11, state());
        press(SOFT_RIGHT);
        assertEquals(2, GameScreen.instance.stateId);
    }

    /** Buy: each FIRE buys one, gold falls by the price, the bag count rises; a full stack (99) buys nothing. */
    @Test
    public void a_buyPotions()
    {
        talkToShop(0);
        press(FIRE);
        assertEquals("buy list", 2, state());
        BaseItem potion = GameData.potions[0];
        assertEquals(potion, ((Vector) field(shop(), "visibleItems")).elementAt(0));
        int gold = GameData.gold, count = potion.getCount();
        press(FIRE);
        press(FIRE);
        assertEquals(gold - 2 * potion.price, GameData.gold);
        assertEquals(count + 2, potion.getCount());

        potion.set(99);
        press(FIRE);
        assertEquals("no 100th", 99, potion.getCount());
        assertEquals(gold - 2 * potion.price, GameData.gold);
        potion.set(count + 2);
        leaveShop();
    }

    /** A new game's gold buys the helmet; too little for a second: "Thiếu tiền" and nothing changes; the left soft key goes back to the list. */
    @Test
    public void b_tooLittleGoldIsRefused()
    {
        talkToShop(1);
        press(FIRE);
        BaseItem helmet = GameData.equipment[4];
        select(helmet);
        int gold = GameData.gold - helmet.price;
        press(FIRE);
        assertEquals(gold, GameData.gold);
        assertEquals(1, helmet.getCount());
        assertEquals(true, gold < helmet.price);
        press(FIRE);
        assertEquals("\"Thiếu tiền\"", 8, state());
        assertEquals(gold, GameData.gold);
        assertEquals(1, helmet.getCount());
        press(SOFT_LEFT);
        assertEquals(2, state());
        leaveShop();
    }

    static void select(BaseItem item)
    {
        pressUntil(item.name, RIGHT, () -> ((Vector) field(shop(), "visibleItems")).indexOf(item) == (Integer) field(shop(), "selectedIndex"), 12);
    }

    /** Sell: the owned items are listed; "Không" at "Xác định bán?" keeps the stack, "Có" sells all of it at a tenth of the price. */
    @Test
    public void c_sellAfterConfirm()
    {
        talkToShop(0);
        press(DOWN);
        press(FIRE);
        assertEquals("sell list", 5, state());
        BaseItem potion = GameData.potions[0];
        select(potion);
        int gold = GameData.gold, count = potion.getCount();
        press(FIRE);
        assertEquals("\"Xác định bán?\"", 9, state());
        press(SOFT_RIGHT);
        assertEquals(5, state());
        assertEquals(count, potion.getCount());
        select(potion);
        press(FIRE);
        press(FIRE);
        assertEquals(gold + potion.price / 10 * count, GameData.gold);
        assertEquals(0, potion.getCount());
        leaveShop();
    }

    /** The materials shop (type 3): a bought material goes to the bag; materials sell at a hundredth of the price. */
    @Test
    public void d_materialsShop()
    {
        walkTo(15, 7);
        hold(UP, 40); // turn to the cloth seller
        talkToShop(-1);
        press(FIRE);
        BaseItem stone = GameData.materials[13];
        select(stone);
        int gold = GameData.gold;
        press(FIRE);
        assertEquals(1, stone.getCount());
        assertEquals(gold - stone.price, GameData.gold);

        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE);
        select(stone);
        press(FIRE);
        press(FIRE);
        assertEquals(0, stone.getCount());
        assertEquals(gold - stone.price + stone.price / 100, GameData.gold);
        leaveShop();
    }
}
