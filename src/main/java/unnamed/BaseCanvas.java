package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The engine base (MainLet's "Engine"): GameCanvas drives it with update/paintScreen once a tick and hands it the keys.
 * Keys are kept in GameData.keyState in the codes the GameData.is*Key() predicates test.
 */
public abstract class BaseCanvas
{
    public void handleKey(int key)
    {
        GameData.keyState = mapKey(key);
    }

    // keypad keys onto the codes the predicates test: 2/8/4/6 = -1/-2/-3/-4, 5 = -5 (fire),
    // 1 = 114 (skill), 0 = 109 (enemy HP bars), * = 117, # = 106; others (-1..-7 and the letters) stay as they are
    public static int mapKey(int key)
    {
        switch (key)
        {
            case Canvas.KEY_NUM2:
                return -1;
            case Canvas.KEY_NUM8:
                return -2;
            case Canvas.KEY_NUM4:
                return -3;
            case Canvas.KEY_NUM6:
                return -4;
            case Canvas.KEY_NUM5:
                return -5;
            case Canvas.KEY_NUM1:
                return 114;
            case Canvas.KEY_NUM0:
                return 109;
            case Canvas.KEY_STAR:
                return 117;
            case Canvas.KEY_POUND:
                return 106;
        }
        return key;
    }

    // consumes the current key so the next screen does not see it again
    public static void clearKeyState()
    {
        GameData.keyState = 0;
    }

    public abstract void paintScreen(Graphics g);

    public abstract void update();

    public abstract void setCanvasHost(RenderTarget canvasHost);

    public abstract void pauseGame();

    public abstract void resumeGame();
}
