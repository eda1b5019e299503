package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The fighting jobs on the field (Map02; tools/gendata.py puts the slime at (13,5), the wolf at (16,16)): the wolf
 * hunts the hero and poisons him, the hero's combo kills it for gold, exp and a drop he picks up, the poison wears off,
 * and the quick potions and the fury skill.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest
{
    static Player hero;
    static Enemy wolf, slime;

    static TileMap level()
    {
        return GameScreen.instance.mapScreen.level;
    }

    /** The first sprite on the map of exactly this class. */
    static <T extends Sprite> T find(Class<T> kind)
    {
        for (Sprite s = level().sprites.head; s != null; s = s.next)
        {
            if (s.getClass() == kind)
            {
                return kind.cast(s);
            }
        }
        return null;
    }

    /** New game, then the warp east of the village into the field, its title toast dismissed. */
    static Player enterField()
    {
        Player h = newGame();
        toField();
        return h;
    }

    /** The arrow key from the hero toward tile (tx, ty). */
    static int toward(int tx, int ty)
    {
        Player h = GameData.player;
        return tx > h.tileX ? RIGHT : tx < h.tileX ? LEFT : ty > h.tileY ? DOWN : UP;
    }

    /** Turns the hero toward the enemy on the next tile (its tile is taken, so he only turns). */
    static void face(Sprite e)
    {
        Player h = GameData.player;
        hold(toward(e.tileX, e.tileY), 40);
        waitFor("the hero to face it", () -> h.isAdjacentTo(e) && h.stepCount == 0, 2000);
    }

    /**
     * Holds FIRE (the hero attacks again and again: the combo) until the enemy dies, turning him back to it when a blow
     * turns him away; returns the furthest combo step seen.
     */
    static int fightToDeath(Enemy e)
    {
        Player h = GameData.player;
        int combo = 0;
        DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        keys.keyPressed(FIRE);
        long end = System.currentTimeMillis() + 15000;
        while (e.health > 0 && System.currentTimeMillis() < end)
        {
            combo = Math.max(combo, h.comboStep);
            if (!h.isAdjacentTo(e) && h.isFree() && e.stepCount == 0 && h.distanceTo(e) <= 16)
            {
                keys.keyReleased(FIRE);
                face(e);
                keys.keyPressed(FIRE);
            }
            sleep(10);
        }
        keys.keyReleased(FIRE);
        waitFor("its death", () -> !e.solid, 3000);
        sync(); // the frame that drops its loot also counts the kill
        return combo;
    }

    static int redInRow(int[] px, int x0, int y, int len)
    {
        int n = 0;
        for (int x = x0; x < x0 + len; x++)
        {
            n += px[y * 320 + x] == 0xff0000 ? 1 : 0;
        }
        return n;
    }

    /** The red fill of the enemy's HP bar (drawn 60 px above its feet, 40 px wide), in pixels. */
    static int hpBar(Enemy e)
    {
        return redInRow(screen(), e.x - level().viewX - 19, e.y - level().viewY - 59, 39);
    }

    @BeforeClass
    public static void enter()
    {
        hero = enterField();
        wolf = find(AggressiveEnemy.class);
        slime = find(Enemy.class);
        assertNotNull(wolf);
        assertNotNull(slime);
    }

    /** The wolf (AggressiveEnemy) hunts the hero from across the map; its bites hurt and its on-hit poison shows on him. */
    @Test
    public void a_wolfHuntsTheHeroBitesAndPoisons()
    {
        assertTrue("it starts beyond half a screen", wolf.distanceTo(hero) > GameData.screenWidth / 2);
        waitFor("the wolf beside the hero", () -> wolf.distanceTo(hero) <= 16 && wolf.stepCount == 0, 10000);
        waitFor("a bite that poisons (50% a bite)", () -> hero.hasBuff(0), 25000);
        assertTrue("the bites hurt", hero.health < hero.getStat(1));
        assertEquals("poison: 2 HP every 20 frames", 2, hero.periodicDamage[0]);
        int[] px = screen();
        int x = hero.x - level().viewX, y = hero.y - level().viewY, ring = 0;
        for (int yy = y; yy < y + 12; yy++)
        {
            for (int xx = x - 12; xx < x + 12; xx++)
            {
                ring += px[yy * 320 + xx] == 0x80ff80 || px[yy * 320 + xx] == 0x40c040 ? 1 : 0;
            }
        }
        assertTrue("the buff ring shows at his feet", ring > 10);
    }

    /** FIRE combos kill the wolf: numbers rise, its HP bar (key 0) falls; gold, exp and a drop; walking onto it picks it up. */
    @Test
    public void b_comboKillsTheWolfForGoldExpAndADrop()
    {
        face(wolf);
        assertEquals("enemy HP bars show at first: a full bar", 39, hpBar(wolf));
        press(num(0));
        assertEquals("key 0 hides them", 0, hpBar(wolf));
        press(num(0));
        assertEquals("and shows them again", 39, hpBar(wolf));
        int gold = GameData.gold, potions = GameData.potions[1].getCount();
        hold(FIRE, 150);
        waitFor("the first hit", () -> wolf.health < wolf.getStat(1), 2000);
        boolean number = false;
        for (int i = 0; i < PlayScene.floatingTexts.size(); i++)
        {
            FloatingText t = (FloatingText) PlayScene.floatingTexts.elementAt(i);
            number |= t.posX == wolf.x && t.healthChange < 0 && t.healthChange % 10 == 0;
        }
        assertTrue("a damage number (HP x10) rises over it", number);
        assertTrue("its bar falls", hpBar(wolf) < 39);

        int combo = fightToDeath(wolf);
        assertTrue("the combo goes on to its next step (animation 26 + direction)", combo >= 1);
        assertEquals("the kill counter", 1, PlayScene.killCount);
        assertTrue("10..20 gold", GameData.gold - gold >= 10 && GameData.gold - gold <= 20);
        assertEquals("80 exp", 80, hero.experience);
        assertEquals("one drop", 1, level().itemDrops.size());
        ItemPickup drop = (ItemPickup) level().itemDrops.elementAt(0);
        assertEquals(wolf.tileX, drop.posX);

        hold(toward(drop.posX, drop.posY), 40);
        waitFor("the pickup notice", () -> GameData.messageShown && GameData.currentMessage instanceof PickupNotice, 2000);
        assertEquals("Nhặt được" + GameData.potions[1].name, GameData.currentMessage.lines[0]);
        assertEquals(potions + 1, GameData.potions[1].getCount());
        assertEquals(0, level().itemDrops.size());
        press(FIRE);
        waitFor("the notice to go", () -> !GameData.messageShown, 3000);
    }

    /** The poison (100 frames) wears off, and its damage over time with it. */
    @Test
    public void c_poisonWearsOff()
    {
        waitFor("the poison to wear off", () -> !hero.hasBuff(0), 7000);
        assertEquals(0, hero.periodicDamage[0]);
    }

    /** * drinks the best healing potion, # the best fury potion; key 1 with full fury casts the skill of its level on the slime. */
    @Test
    public void d_quickPotionsAndFurySkill()
    {
        int hp = hero.health, heals = GameData.potions[0].getCount();
        assertTrue(hp < hero.getStat(1));
        press(STAR);
        assertEquals("+50 HP, up to the top", Math.min(hp + 50, hero.getStat(1)), hero.health);
        assertEquals(heals - 1, GameData.potions[0].getCount());

        int fury = hero.fury, furyPotions = GameData.potions[1].getCount();
        press(POUND);
        assertEquals("+100 fury", Math.min(fury + 100, 500), hero.fury);
        assertEquals(furyPotions - 1, GameData.potions[1].getCount());

        int left = hero.fury % 100;
        ItemRecord skill = GameData.heroSkills[hero.fury / 100 - 1];
        hold(num(1), 100);
        waitFor("the cast", () -> hero.casting, 1000);
        sync(); // the frame that casts spends the fury after it
        assertTrue("the slime on screen is the target, held still", slime.stunned);
        assertEquals("fury is spent", left, hero.fury);
        waitFor("the skill to land", () -> !hero.casting && level().game.battle.effects.isEmpty(), 5000);
        assertFalse(slime.stunned);
        assertEquals("the skill for the fury level: attack x power / 10 - defence", slime.getStat(1) - (hero.getStat(3) * skill.power / 10
                - slime.getStat(11)), slime.health);
    }
}
