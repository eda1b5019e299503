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
        while (GameData.keyState != 0 && System.currentTimeMillis() < end)
        {
            sleep(10);
        }
        display().keyReleased(key);
        sleep(80);
    }

    /** Holds a key down for the given time. */
    public static void hold(int key, int millis)
    {
        display().keyPressed(key);
        sleep(millis);
        display().keyReleased(key);
        sleep(80);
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
        waitFor("the first map", () -> GameScreen.instance.stateId == 2 && GameScreen.loadProgress >= 100
                && GameData.mainMenu != null && GameData.mainMenu.solid && GameData.isFading
                && GameData.mainMenu.tileX + GameData.mainMenu.tileY > 0, 10000);
        return GameData.mainMenu;
    }

    /** Walks the hero one tile at a time (x first, then y) to tile (tx, ty) with the arrow keys. */
    public static void walkTo(int tx, int ty)
    {
        Player h = GameData.mainMenu;
        for (int i = 0; i < 80 && (h.tileX != tx || h.tileY != ty); i++)
        {
            hold(h.tileX < tx ? RIGHT : h.tileX > tx ? LEFT : h.tileY < ty ? DOWN : UP, 40);
            waitFor("the step to end", () -> h.stepCount == 0, 2000);
        }
        assertTrue("the hero reached tile " + tx + "," + ty, h.tileX == tx && h.tileY == ty);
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
}
