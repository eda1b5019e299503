package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The damage, hit-box and faction rules the fights rest on, called directly on the running game's units and sheets. */
public class CombatRulesTest
{
    static Player hero;

    @BeforeClass
    public static void startNewGame()
    {
        hero = newGame();
        waitFor("the map title toast to go (it holds the game)", () -> !GameData.messageShown, 5000);
    }

    /** A slime of Enemy.bin, off the map. */
    static Enemy slime()
    {
        return new Enemy(hero, null, GameData.loadEnemyTemplate(0));
    }

    /** Melee: attack min..max-1 (hero level 1: 4..7), +3 on a 50 per mille crit, minus the target's defence, at least 1. */
    @Test
    public void meleeDamageRollsMinToMaxPlusCritLessDefenceAtLeastOne() throws Exception
    {
        Method damage = CombatUnit.class.getDeclaredMethod("calculateDamage", CombatUnit.class);
        damage.setAccessible(true);
        Enemy target = slime();
        int[] seen = new int[20];
        for (int i = 0; i < 3000; i++)
        {
            seen[(Integer) damage.invoke(hero, target)]++;
        }
        assertEquals("never below the minimum", 0, seen[0] + seen[1] + seen[2] + seen[3]);
        assertTrue("the minimum and the top normal roll", seen[4] > 0 && seen[7] > 0);
        assertTrue("crits (+3) go above max - 1, rarely", seen[10] > 0 && seen[8] + seen[9] + seen[10] < 400);
        assertEquals("never above max - 1 + 3", 0, seen[11] + seen[12]);

        target.defenseBonus[0] = 2;
        int low = 99;
        for (int i = 0; i < 500; i++)
        {
            low = Math.min(low, (Integer) damage.invoke(hero, target));
        }
        assertEquals("defence 2 takes 2 off", 2, low);
        target.defenseBonus[0] = 50;
        assertEquals("at least 1", 1, damage.invoke(hero, target));
    }

    /** applyHealthDelta: HP stays in 0..max, the number shown is the change x10, each blow taken gives 5 fury and hurts. */
    @Test
    public void healthDeltaClampsShowsTenfoldAndGivesFury()
    {
        Enemy slime = slime();
        int max = slime.getStat(1);
        slime.applyHealthDelta(-3);
        FloatingText shown = (FloatingText) PlayScene.floatingTexts.lastElement();
        assertEquals(max - 3, slime.health);
        assertEquals(-30, shown.healthChange);
        assertEquals(slime.x, shown.posX);
        assertEquals(5, slime.fury);
        assertEquals("hurt", 2, slime.state);
        slime.applyHealthDelta(10);
        assertEquals("no more than max", max, slime.health);
        assertEquals(30, ((FloatingText) PlayScene.floatingTexts.lastElement()).healthChange);
        slime.applyHealthDelta(-1000);
        assertEquals("no less than 0", 0, slime.health);
        assertEquals(-max * 10, ((FloatingText) PlayScene.floatingTexts.lastElement()).healthChange);
    }

    /** The attack box (type 1) of the strike frame reaches the body box (type 0) one tile ahead only; the wind-up has none. */
    @Test
    public void attackBoxHitsTheBodyInFrontOnTheStrikeFrame()
    {
        CachedAnimation heroSheet = new CachedAnimation("/hero");
        HitBox[] windup = heroSheet.data.animations[11].frames[0].getRegions();
        HitBox[] strike = heroSheet.data.animations[11].frames[1].getRegions(); // attack, facing right
        HitBox[] body = new CachedAnimation("/slime").data.animations[0].frames[0].getRegions();
        assertTrue("one tile right", CachedAnimation.overlapsAttack(strike, 100, 100, body, 116, 100));
        assertFalse("one tile left, behind him", CachedAnimation.overlapsAttack(strike, 100, 100, body, 84, 100));
        assertFalse("one tile below", CachedAnimation.overlapsAttack(strike, 100, 100, body, 100, 116));
        assertFalse("two tiles right", CachedAnimation.overlapsAttack(strike, 100, 100, body, 132, 100));
        assertFalse("the wind-up frame", CachedAnimation.overlapsAttack(windup, 100, 100, body, 116, 100));
        assertFalse("body on body is no attack", CachedAnimation.overlapsAttack(body, 100, 100, body, 100, 100));
    }

    /** An arrow (arrow.bin, type-1 box) hurts a unit of another faction for its value less defence (at least 1), once,
     * and passes over its own faction, the neutral faction 2, a unit already hurt and anyone its box misses. */
    @Test
    public void arrowsHitOtherFactionsForValueLessDefenceButNeverNeutralOnes()
    {
        BulletManager bullets = new BulletManager(GameScreen.instance.mapScreen);
        assertEquals("faction 3 arrow at the hero: 5 - defence 0", -5, shoot(bullets, 3, 5, 0, 8));
        assertEquals("the hero's own faction", 0, shoot(bullets, hero.faction, 5, 0, 8));
        assertEquals("the box misses", 0, shoot(bullets, 3, 5, 30, 8));
        hero.defenseBonus[0] = 3;
        assertEquals("5 - defence 3", -2, shoot(bullets, 3, 5, 0, 8));
        assertEquals("2 - defence 3: at least 1", -1, shoot(bullets, 3, 2, 0, 8));
        hero.defenseBonus[0] = 0;
        int faction = hero.faction;
        hero.faction = 2;
        assertEquals("neutral units are never hit", 0, shoot(bullets, 3, 5, 0, 8));
        hero.faction = faction;
        hero.setState(2);
        assertEquals("a unit already hurt is passed over", 0, shoot(bullets, 3, 5, 0, 8, false));
        assertEquals("the hit ended the arrow; misses fly on to their end", 0, bullets.bullets.size());
    }

    /**
     * One arrow of the given faction and value at the hero's chest, dx to the side; returns his HP change. The arrow's flight
     * ends at once.
     */
    static int shoot(BulletManager bullets, int faction, int value, int dx, int up)
    {
        return shoot(bullets, faction, value, dx, up, true);
    }

    static int shoot(BulletManager bullets, int faction, int value, int dx, int up, boolean waitFree)
    {
        if (waitFree)
        {
            waitFor("the hero free", () -> hero.state == 0, 2000);
        }
        hero.health = hero.getStat(1);
        CachedAnimation arrow = new CachedAnimation("/arrow");
        arrow.advance(3, -1);
        int x = hero.x + dx, y = hero.y - up;
        bullets.add(new TweenSprite(x, y, x, y, 1, value, faction, 1, arrow, 3), true);
        bullets.update();
        bullets.update();
        bullets.update();
        return hero.health - hero.getStat(1);
    }
}
