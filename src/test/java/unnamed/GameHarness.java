package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import cat.platform.j2me.MainLet;

/**
 * Starts the MIDlet on MicroEmulator's headless 320x240 device, in this test's own class loader, and presses keys as a
 * user would. Each test class runs in its own JVM (surefire reuseForks=false), so each starts the game afresh.
 */
public final class GameHarness
{
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int STAR = 42, POUND = 35;

    private GameHarness()
    {
    }

    public static void start()
    {
        if (MainLet.instance == null)
        {
            org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "320",
                    "240", "cat.platform.j2me.MainLet" });
        }
        waitFor("the MIDlet to start", () -> MainLet.instance != null && GameScreen.instance != null, 10000);
    }

    public static int num(int digit)
    {
        return '0' + digit;
    }

    private static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, holding it until the game has read it (or 400 ms). */
    public static void press(int key)
    {
        display().keyPressed(key);
        long end = System.currentTimeMillis() + 400;
        sleep(60);
        while ((GameData.keyState != 0 || held()) && System.currentTimeMillis() < end)
        {
            sleep(10);
        }
        release(key);
    }

    /** Lets go of a key; a key pressed while a frame ran is handed to the game when that frame ends: waits for that. */
    public static void release(int key)
    {
        display().keyReleased(key);
        waitFor("the key handed to the game", () -> !held(), 5000);
        sleep(80);
    }

    static boolean held()
    {
        MainLet midlet = MainLet.instance; // null once the MIDlet has ended
        return midlet != null && (Integer) field(midlet.canvas, "heldKey") != 0;
    }

    /** Holds a key down for the given time. */
    public static void hold(int key, int millis)
    {
        display().keyPressed(key);
        sleep(millis);
        release(key);
    }

    /** Presses the key until the condition holds; fails after the given number of presses. */
    public static void pressUntil(String what, int key, BooleanSupplier condition, int presses)
    {
        for (int i = 0; i < presses && !condition.getAsBoolean(); i++)
        {
            press(key);
        }
        assertTrue("never reached: " + what, condition.getAsBoolean());
    }

    public static void waitFor(String what, BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /** Title entry "new game" (answering the music prompt "Không" if it shows); returns the hero once he stands on the first map. */
    public static Player newGame()
    {
        start();
        MainMenu title = GameScreen.instance.titleScreen;
        waitFor("the title", () -> title.state == 14 || title.state == 2, 10000);
        if (title.state == 14)
        {
            press(SOFT_RIGHT);
        }
        waitFor("the carousel on \"new game\"", () -> title.state == 2, 2000);
        press(FIRE);
        // enterMap() puts him at tile (0, 0) (always blocked), then the init script's changemap at his start tile
        waitFor("the first map", () -> GameScreen.instance.stateId == 2 && GameData.player != null
                && GameData.player.tileX + GameData.player.tileY > 0, 10000);
        sync();
        return GameData.player;
    }

    /** Hands a script to the game loop, which steps it as it does a map event's (run immediately); returns once it has ended. */
    public static ScriptState runScript(ScriptState s)
    {
        s.runsThrough = true;
        s.isRunning = true;
        s.selectMain();
        ScriptRunner.activeScripts.addElement(s);
        waitFor("the script to end", () -> !ScriptRunner.activeScripts.contains(s), 5000);
        return s;
    }

    /** A script of the given instructions: opcode, String[] operands, int[] operands, opcode, ... */
    public static ScriptState script(Object... code)
    {
        int n = code.length / 3;
        ScriptState s = new ScriptState(GameData.player);
        s.codeLength = n;
        s.codes = new short[n];
        s.strings = new String[n][];
        s.intArgs = new int[n][];
        for (int i = 0; i < n; i++)
        {
            s.codes[i] = ((Integer) code[3 * i]).shortValue();
            s.strings[i] = (String[]) code[3 * i + 1];
            s.intArgs[i] = (int[]) code[3 * i + 2];
        }
        return s;
    }

    /** Waits until map `name` has loaded (to its end) with the hero on tile (tx, ty). */
    public static void waitForMap(String name, int tx, int ty)
    {
        Player h = GameData.player;
        waitFor(name + " with the hero at " + tx + "," + ty, () -> GameScreen.instance.mapScreen.level.mapName.equals(name + ".map")
                && h.tileX == tx && h.tileY == ty, 5000);
        sync();
    }

    /**
     * Waits until the game loop has ended the frame under way (a map load runs inside one frame): a key that means
     * nothing, pressed and let go, is cleared once an update has seen it (or by a screen change inside the update under
     * way, hence twice).
     */
    public static void sync()
    {
        for (int i = 0; i < 2; i++)
        {
            java.util.concurrent.atomic.AtomicBoolean delivered = new java.util.concurrent.atomic.AtomicBoolean();
            display().keyPressed(1);
            display().keyReleased(1);
            javax.microedition.lcdui.Display.getDisplay(MainLet.instance).callSerially(() -> delivered.set(true));
            waitFor("the key events", delivered::get, 2000);
            waitFor("a game frame", () -> !held() && GameData.keyState != 1, 5000);
        }
    }

    /** Lets the queued notices (map titles etc.) go, dismissing the ones that hold the game with FIRE. */
    public static void dismissToasts()
    {
        long end = System.currentTimeMillis() + 10000;
        while (!GameData.messageQueue.isEmpty() || GameData.messageShown && GameData.currentMessage.modal)
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for the notices to go");
            }
            if (GameData.messageShown && GameData.currentMessage.modal)
            {
                press(FIRE);
            }
            sleep(20);
        }
    }

    /** From the first map, the warp east of the village into the field (Map02), its notices let go. */
    public static void toField()
    {
        walkTo(28, 10);
        hold(RIGHT, 40);
        waitForMap("Map02", 2, 10);
        dismissToasts();
    }

    /** Walks the hero to tile (tx, ty) with the arrow keys, x first, then y: held down to the tile before, one press onto it. */
    public static void walkTo(int tx, int ty)
    {
        Player h = GameData.player;
        for (int i = 0; i < 12 && (h.tileX != tx || h.tileY != ty); i++)
        {
            boolean alongX = h.tileX != tx;
            int d = alongX ? tx - h.tileX : ty - h.tileY;
            int key = alongX ? (d > 0 ? RIGHT : LEFT) : (d > 0 ? DOWN : UP);
            if (d == 1 || d == -1)
            {
                hold(key, 40);
            }
            else
            {
                int stop = (alongX ? tx : ty) - Integer.signum(d);
                display().keyPressed(key);
                long idle = System.currentTimeMillis();
                while ((alongX ? h.tileX : h.tileY) != stop && System.currentTimeMillis() - idle < 300)
                {
                    if (h.stepCount != 0)
                    {
                        idle = System.currentTimeMillis();
                    }
                    sleep(5);
                }
                release(key);
            }
            waitFor("the step to end", () -> h.stepCount == 0, 2000);
        }
        assertTrue("the hero reached tile " + tx + "," + ty + " (at " + h.tileX + "," + h.tileY + ")", h.tileX == tx && h.tileY == ty);
    }

    /** The frame the game paints now, as 0xRRGGBB pixels (row-major, 320 x 240). */
    public static int[] screen()
    {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(320, 240);
        GameScreen.instance.paintScreen(img.getGraphics());
        int[] rgb = new int[320 * 240];
        img.getRGB(rgb, 0, 320, 0, 0, 320, 240);
        for (int i = 0; i < rgb.length; i++)
        {
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    /** The value of a field of the object, private ones too (a screen's state, cursor, text lines...). */
    public static Object field(Object target, String name)
    {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
            catch (IllegalAccessException e)
            {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + target.getClass());
    }
}
