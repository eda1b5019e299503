package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The interpreter rules, with a script file written here in the .sc layout: operand layout,
 * variables, branches, the call stack of commands 61-66; then the credits and ending screens (11, 12, 56).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptRulesTest
{
    static final int VAR = 0x100000;
    static final String[] NONE = {};
    static final int[] NO = {};

    /** index: op, strings, ints (main = 1, so instruction 0 never runs) */
    static final Object[] CODE = {
        /* 0 */ 0, new String[] { "skipped" }, new int[] { 1 },
        /* 1 */ 0, new String[] { "x" }, new int[] { 3 },
        /* 2 */ 1, new String[] { "x" }, new int[] { 3, 5 },          // x == 3: on
        /* 3 */ 0, new String[] { "eq" }, new int[] { 1 },
        /* 4 */ 14, NONE, new int[] { 6 },
        /* 5 */ 0, new String[] { "eq" }, new int[] { 99 },
        /* 6 */ 2, new String[] { "x" }, new int[] { 5, 8 },          // x > 5: no, to 8
        /* 7 */ 0, new String[] { "gt" }, new int[] { 1 },
        /* 8 */ 3, new String[] { "x" }, new int[] { 5, 10 },         // x < 5: on
        /* 9 */ 0, new String[] { "lt" }, new int[] { 1 },
        /* 10 */ 73, new String[] { "x" }, new int[] { 3, 12 },       // x != 3: no, to 12
        /* 11 */ 0, new String[] { "ne" }, new int[] { 1 },
        /* 12 */ 0, new String[] { "y" }, new int[] { 0 },
        /* 13 */ 4, new String[] { "y", "x", "g", "+", "2", "*" }, NO, // y = (x + g) * 2
        /* 14 */ 0, new String[] { "z" }, new int[] { VAR + 2 },      // z = l (G g, r, then L l)
        /* 15 */ 0, new String[] { "w" }, new int[] { VAR },          // w = g
        /* 16 */ 1, new String[] { "nosuchvar" }, new int[] { 0, 18 }, // unknown: to the else
        /* 17 */ 0, new String[] { "unknown" }, new int[] { 1 },
        /* 18 */ 4, new String[] { "Bình máu nhỏ", "4" }, NO,         // an item's count by its name
        /* 19 */ 1, new String[] { "Bình máu nhỏ" }, new int[] { 4, 21 },
        /* 20 */ 0, new String[] { "item" }, new int[] { 1 },
        /* 21 */ 1, new String[] { "Tìm bùa hộ mệnh" }, new int[] { 0, 23 }, // a quest's state by its label
        /* 22 */ 0, new String[] { "quest" }, new int[] { 1 },
        /* 23 */ 61, new String[] { "27" }, NO,                      // call fn(x): push the return index,
        /* 24 */ 61, new String[] { "x" }, NO,                       //   push the argument,
        /* 25 */ 14, NONE, new int[] { 31 },                           //   goto fn
        /* 26 */ 0, new String[] { "leak" }, new int[] { 1 },
        /* 27 */ 1, new String[] { "p" }, new int[] { 3, 29 },         // back: fn's local p is gone
        /* 28 */ 0, new String[] { "leak" }, new int[] { 1 },
        /* 29 */ 63, NONE, NO,                                         // return on an empty stack = end
        /* 30 */ 0, new String[] { "notEnded" }, new int[] { 1 },
        /* 31 */ 66, NONE, NO,                                         // fn: new scope
        /* 32 */ 62, new String[] { "p" }, NO,                       //   pop the argument
        /* 33 */ 60, new String[] { "q" }, new int[] { 10 },           //   a local
        /* 34 */ 4, new String[] { "r", "p", "q", "*" }, NO,           //   r = p * q
        /* 35 */ 63, NONE, NO,                                         //   return to 27
        /* 36 */ 52, NONE, NO,
        /* 37 */ 15, new String[] { "prompt", "a", "b" }, NO,        // never run: counts stored in the file
        /* 38 */ 19, NONE, new int[] { -5, -6 },
        /* 39 */ 37, NONE, new int[] { 0, 1, 2 },
        /* 40 */ 52, NONE, NO };

    static final String FILE = "/scriptrules.sc";

    @BeforeClass
    public static void writeScriptAndStart() throws Exception
    {
        File dir = new File(ScriptRulesTest.class.getResource("/unnamed/ScriptRulesTest.class").toURI()).getParentFile().getParentFile();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, FILE.substring(1)))))
        {
            out.writeShort(CODE.length / 3);
            for (int i = 0; i < CODE.length; i += 3)
            {
                int op = (Integer) CODE[i];
                String[] s = (String[]) CODE[i + 1];
                int[] n = (int[]) CODE[i + 2];
                out.writeShort(op);
                if (op == 4 || op == 15)
                {
                    out.writeInt(s.length);
                }
                if (op == 19 || op == 37)
                {
                    out.writeInt(n.length);
                }
                for (String v : s)
                {
                    out.writeUTF(v);
                }
                for (int v : n)
                {
                    out.writeInt(v);
                }
            }
            out.writeShort(1); // functions
            out.writeUTF("main");
            out.writeByte(0);
            out.writeShort(1);
            out.writeShort(2); // globals
            out.writeUTF("g");
            out.writeInt(5);
            out.writeUTF("r");
            out.writeInt(0);
            out.writeShort(1); // the script's own variables
            out.writeUTF("l");
            out.writeInt(7);
        }
        newGame();
        dismissToasts();
    }

    static Integer var(String name)
    {
        ScriptVariable v = GameLoader.getCachedByName(name);
        return v == null ? null : v.getValue();
    }

    /** Every instruction read with its own strings and ints (the -1 counts read from the file), and the three tables. */
    @Test
    public void a_operandLayout()
    {
        ScriptState s = ScriptRunner.loadScript(FILE, GameData.player, true);
        assertEquals(CODE.length / 3, s.codes.length);
        for (int i = 0; i < s.codes.length; i++)
        {
            assertEquals("op of " + i, ((Integer) CODE[3 * i]).shortValue(), s.codes[i]);
            assertArrayEquals("strings of " + i, (String[]) CODE[3 * i + 1], s.strings[i]);
            assertArrayEquals("ints of " + i, (int[]) CODE[3 * i + 2], s.intArgs[i]);
        }
        s.selectMain();
        assertEquals("main", 1, s.pc);
        assertEquals("declared global", Integer.valueOf(5), var("g"));
        assertNull("a script's own variable is no global", var("l"));
    }

    /** set/if/ifgt/iflt/ifneq/goto/calc, variable operands, unknown names, item counts and quest states; the call. */
    @Test
    public void b_variablesBranchesAndCallStack()
    {
        runScript(ScriptRunner.loadScript(FILE, GameData.player, true));
        assertNull("main skips 0", var("skipped"));
        assertEquals(Integer.valueOf(1), var("eq"));
        assertNull(var("gt"));
        assertEquals(Integer.valueOf(1), var("lt"));
        assertNull(var("ne"));
        assertEquals("calc (x + g) * 2", Integer.valueOf(16), var("y"));
        assertEquals("operand = the script's variable l", Integer.valueOf(7), var("z"));
        assertEquals("operand = the global g", Integer.valueOf(5), var("w"));
        assertNull(var("unknown"));
        assertEquals(4, GameData.potions[0].getCount());
        assertEquals(Integer.valueOf(1), var("item"));
        assertEquals(Integer.valueOf(1), var("quest"));
        assertEquals("fn(3) = 3 * 10", Integer.valueOf(30), var("r"));
        assertNull("the callee's locals are gone after 63", var("leak"));
        assertNull("63 on an empty stack ends the script", var("notEnded"));
        runScript(script(0, new String[] { "neg" }, new int[] { 0 }, 4, new String[] { "neg", "2", "5", "-", "3", "*" }, NO, 52, NONE, NO));
        assertEquals("calc (2 - 5) * 3: a negative value stays a number", Integer.valueOf(-9), var("neg"));
    }

    /** The cached script runs again from main; reloading it keeps a declared global's current value. */
    @Test
    public void c_runsAgainAndKeepsGlobals()
    {
        GameData.scriptVariables.remove("r");
        GameData.scriptVariables.remove("y");
        GameData.scriptVariables.put("g", new ScriptVariable("g", 42));
        ScriptRunner.clearScriptCache();
        ScriptState s = ScriptRunner.loadScript(FILE, GameData.player, true);
        assertEquals("g keeps its value", Integer.valueOf(42), var("g"));
        runScript(s);
        runScript(ScriptRunner.loadScript(FILE, GameData.player, true));
        assertEquals(Integer.valueOf(30), var("r"));
        assertEquals(Integer.valueOf(90), var("y"));
    }

    /** A long say: FIRE completes the whole page (the box's three lines), FIRE again turns to the next page, then closes. */
    @Test
    public void d_longTextTurnsPages()
    {
        String text = "Ngày xưa có một ngôi làng nhỏ nằm bên cánh đồng rộng, dân làng sống yên vui cùng nhau. ";
        ScriptState s = script(9, new String[] { text + text + text }, new int[] { 1, 0 }, 52, NONE, NO);
        s.runsThrough = true;
        s.isRunning = true;
        ScriptRunner.activeScripts.addElement(s);
        waitFor("the dialogue", () -> GameData.dialogShown, 2000);
        String[] lines = GameData.dialogLines;
        assertTrue("two pages at least: " + lines.length, lines.length > 3);
        press(FIRE);
        assertTrue("the first page whole", GameScreen.charsShown >= lines[0].length() + lines[1].length() + lines[2].length());
        press(FIRE);
        assertTrue("the next page, letter by letter", GameData.dialogShown && GameScreen.charsShown < lines[3].length());
        pressUntil("the dialogue to close", FIRE, () -> !GameData.dialogShown, 6);
    }

    /** 11/12 credits (skipped with the right soft key), then 56 the ending screen, which its left soft key leaves for the title. */
    @Test
    public void e_creditsThenEndingScreenToTitle()
    {
        ScriptState s = script(11, new String[] { "", "DCảm ơn bạn đã chơi!" }, NO, 12, NONE, NO, 56, NONE, NO, 52, NONE, NO);
        s.runsThrough = true;
        s.isRunning = true;
        ScriptRunner.activeScripts.addElement(s);
        waitFor("the credits", () -> GameData.creditsShown, 2000);
        assertEquals("Cảm ơn bạn đã chơi!", GameData.dialogLines[0]);
        press(SOFT_RIGHT);
        waitFor("the ending screen", () -> GameScreen.instance.stateId == 1 && GameScreen.instance.titleScreen.state == 13, 3000);
        press(SOFT_LEFT);
        assertEquals("the title carousel", 2, GameScreen.instance.titleScreen.state);
    }
}
