package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.CombatTest.*;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The enemy kinds on the field (Map02; tools/gendata.py: slime (13,5), wolf (16,16), guard (23,16), archer tower
 * (28,18)): the slime chases within half a screen, the tower shoots, the guard stands and strikes, and the hero's death
 * leads to the purchase page.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldEnemiesTest
{
    static Player hero;
    static Enemy slime, wolf, guard, tower;

    @BeforeClass
    public static void enter()
    {
        hero = enterField();
        slime = find(Enemy.class);
        wolf = find(AggressiveEnemy.class);
        guard = find(Guard.class);
        tower = find(ArcherTower.class);
    }

    /** The slime stays put until the hero comes within half a screen, then chases and strikes; its kill levels him up. */
    @Test
    public void a_slimeChasesWithinHalfAScreenAndItsKillLevelsUp()
    {
        assertTrue(slime.distanceTo(hero) > GameData.screenWidth / 2);
        assertEquals("out of sight (the hero has been on the map a while) it waits at its post", 13, slime.tileX);
        walkTo(5, 10);
        waitFor("the slime beside the hero", () -> slime.distanceTo(hero) <= 16 && slime.stepCount == 0, 8000);
        waitFor("its strike", () -> slime.state == 1, 5000);
        face(slime);
        fightToDeath(slime);
        assertEquals("100 exp (and 80 if a stray blow killed the wolf)", 100, hero.experience - (wolf.solid ? 0 : 80));
        assertEquals("level 2 from 100 exp", 2, hero.getStat(0));
        waitFor("the level-up notice", () -> GameData.currentMessage != null && "Lên cấp 2!".equals(GameData.currentMessage.lines[0]), 3000);
    }

    /** The tower shoots arrows at the hero within its 240 px; an arrow that reaches him hurts him. */
    @Test
    public void b_towerShootsArrowsThatHurt()
    {
        if (wolf.solid) // the wolf hunts him everywhere: out of the way first
        {
            waitFor("the wolf beside the hero", () -> wolf.distanceTo(hero) <= 16 && wolf.stepCount == 0, 8000);
            face(wolf);
            fightToDeath(wolf);
        }
        walkTo(22, 10);
        walkTo(22, 15); // out of the guard's line
        assertTrue(tower.distanceTo(hero) < 240);
        waitFor("any poison to wear off", () -> !hero.hasBuff(0), 6000);
        waitFor("an arrow", () -> level().game.battle.bullets.size() > 0, 5000);
        int hp = hero.health;
        waitFor("an arrow to hit", () -> hero.health < hp, 5000);
    }

    /** The guard has not moved from its post; it strikes the hero standing next to it in line. */
    @Test
    public void c_guardStandsAndStrikes()
    {
        assertEquals(23, guard.tileX);
        assertEquals(16, guard.tileY);
        walkTo(23, 15);
        waitFor("its strike", () -> guard.state == 1, 5000);
        int hp = hero.health;
        waitFor("the strike to hurt", () -> hero.health < hp, 3000);
        assertEquals(23, guard.tileX);
        assertEquals(16, guard.tileY);
    }

    /** At 0 HP: "Anh hùng, hãy bắt đầu lại!" over the map, then the purchase page for a revive. */
    @Test
    public void d_deathLeadsToThePurchasePage()
    {
        hero.health = 1;
        waitFor("the death", () -> PlayScene.state == 1, 5000);
        waitFor("the purchase page", () -> GameScreen.instance.stateId == 9, 2000);
        assertEquals("the revive page", 4, Config.screenId);
        int[] px = screen();
        int left = 320, right = 0;
        for (int i = 100 * 320; i < 125 * 320; i++)
        {
            if (px[i] == 0xff0000)
            {
                left = Math.min(left, i % 320);
                right = Math.max(right, i % 320);
            }
        }
        assertTrue("a wide red line across the middle: " + left + ".." + right, left < 110 && right > 210);
    }
}
