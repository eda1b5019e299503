package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs with the village elder (Map01 actor 1, talk.sc): the dialogue, a choice, quest 0 accepted and completed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TalkQuestTest
{
    static Player hero;
    static Sprite elder;

    /** New game, then the hero beside the elder (7,6), facing him from the left. */
    @BeforeClass
    public static void startBesideTheElder()
    {
        hero = newGame();
        dismissToasts();
        walkTo(6, 6);
        hold(RIGHT, 40);
        elder = GameScreen.instance.mapScreen.level.sprites.findById(1);
    }

    static String dialogue()
    {
        StringBuilder b = new StringBuilder();
        for (String line : GameData.dialogLines)
        {
            b.append(line);
        }
        return b.toString();
    }

    static boolean notice(String text)
    {
        if (GameData.messageShown && String.join("", GameData.currentMessage.lines).contains(text))
        {
            return true;
        }
        for (int i = 0; i < GameData.messageQueue.size(); i++)
        {
            if (String.join("", ((ColoredTextBox) GameData.messageQueue.elementAt(i)).lines).contains(text))
            {
                return true;
            }
        }
        return false;
    }

    static void talk()
    {
        press(FIRE);
        waitFor("the dialogue", () -> GameData.dialogShown, 2000);
    }

    /** FIRE until the dialogue box closes (each page: complete it, then go on). */
    static void readOn()
    {
        pressUntil("the dialogue to close", FIRE, () -> !GameData.dialogShown, 8);
    }

    static void choose(int index)
    {
        waitFor("the choice", () -> GameData.choiceShown, 2000);
        pressUntil("answer " + index, DOWN, () -> GameLoader.getCachedByName("choice").getValue() == index, 4);
        press(FIRE);
    }

    /** FIRE beside him: his name and text, drawn letter by letter; FIRE completes the page, FIRE again goes on; he turns to the hero. */
    @Test
    public void a_talkToTheElder()
    {
        assertEquals(3, hero.direction);
        talk();
        assertEquals("he faces the hero", 2, elder.direction);
        assertTrue(dialogue(), dialogue().startsWith("Trưởng làng：Chào cháu!"));
        int shown = GameScreen.charsShown;
        assertTrue("letter by letter", shown < dialogue().length());
        waitFor("more letters", () -> GameScreen.charsShown > shown, 1000);
        press(FIRE);
        assertTrue("FIRE shows the whole page", GameScreen.charsShown >= dialogue().length());
        assertTrue(GameData.dialogShown);
        press(FIRE);
        assertTrue("FIRE again goes on", !GameData.dialogShown);
    }

    /** The choice: up/down move the answer (wrapping), FIRE picks it; "Không" leads to the refusal line, no quest. */
    @Test
    public void b_choiceFollowsTheBranch()
    {
        waitFor("the choice", () -> GameData.choiceShown, 2000);
        assertArrayEquals(new String[] { "Vâng", "Không" }, GameData.choiceOptions);
        ScriptVariable choice = GameLoader.getCachedByName("choice");
        assertEquals(0, choice.getValue());
        press(DOWN);
        assertEquals(1, choice.getValue());
        press(DOWN);
        assertEquals(0, choice.getValue());
        press(UP);
        assertEquals(1, choice.getValue());
        press(FIRE);
        waitFor("the answer", () -> GameData.dialogShown, 2000);
        assertTrue(dialogue(), dialogue().contains("Vậy à"));
        readOn();
        assertEquals(0, GameData.quests[0].questState);
    }

    /** "Vâng": quest 0 accepted with its notice; with the amulet (the chest's) he completes it: 200 gold once, the reward items. */
    @Test
    public void c_questAcceptedThenCompletedWithReward()
    {
        talk();
        readOn();
        choose(0);
        waitFor("the quest notice", () -> notice("Nhận nhiệm vụ:Tìm bùa hộ mệnh"), 2000);
        assertEquals("accepted", 1, GameData.quests[0].questState);
        waitFor("the hero's answer", () -> GameData.dialogShown && dialogue().startsWith("Tiểu Long："), 2000);
        readOn();
        dismissToasts(); // the notice holds the game (and the script) until it times out or FIRE
        waitFor("the elder's hint", () -> GameData.dialogShown, 2000);
        readOn();
        waitFor("the end of the talk", () -> ScriptRunner.activeScripts.isEmpty(), 2000);

        BaseItem amulet = GameLoader.findByName("Bùa hộ mệnh");
        amulet.set(1);
        int gold = GameData.gold;
        int elixirs = GameData.potions[2].getCount();
        talk();
        assertEquals("completed", 2, GameData.quests[0].questState);
        assertEquals("Mission.bin's 200 gold, once", gold + 200, GameData.gold);
        assertEquals("reward: 2 x Tiên đan", elixirs + 2, GameData.potions[2].getCount());
        assertEquals("the amulet handed over", 0, amulet.getCount());
        readOn();
        dismissToasts();
        waitFor("the end of the talk", () -> ScriptRunner.activeScripts.isEmpty(), 2000);
        talk();
        assertTrue(dialogue(), dialogue().contains("Làng ta bình yên rồi"));
        readOn();
    }
}
