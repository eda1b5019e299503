package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import cat.platform.j2me.MainLet;

/**
 * MainLet's full-screen canvas: its thread updates and repaints the engine every 50 ms
 * (scripts count time in 50 ms steps) and it hands the keys to the engine.
 */
public final class GameCanvas extends Canvas implements Runnable, RenderTarget
{
    private BaseCanvas engine;
    private int releasedKey;
    // a key pressed (and let go) while an update runs: handed to the engine once that update has ended
    private volatile int heldKey;
    private int heldRelease;
    private boolean updating;

    public GameCanvas()
    {
        setFullScreenMode(true);
    }

    public final void setGame(BaseCanvas engine)
    {
        this.engine = engine;
    }

    public final void run()
    {
        while (MainLet.instance != null)
        {
            long start = System.currentTimeMillis();
            try
            {
                synchronized (this)
                {
                    updating = true;
                }
                engine.update();
                synchronized (this)
                {
                    updating = false;
                    // a key let go is cleared only after an update has seen it
                    if (releasedKey != 0)
                    {
                        if (GameData.keyState == releasedKey)
                        {
                            GameData.keyState = 0;
                        }
                        releasedKey = 0;
                    }
                    if (heldKey != 0)
                    {
                        engine.handleKey(heldKey);
                        releasedKey = heldRelease;
                        heldRelease = 0;
                        heldKey = 0;
                    }
                }
                repaint();
                serviceRepaints();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            long wait = 50 - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(wait > 0 ? wait : 1);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    protected final void paint(Graphics g)
    {
        engine.paintScreen(g);
    }

    protected final synchronized void keyPressed(int keyCode)
    {
        if (updating)
        {
            heldKey = keyCode;
            heldRelease = 0;
            return;
        }
        releasedKey = 0;
        engine.handleKey(keyCode);
    }

    protected final synchronized void keyReleased(int keyCode)
    {
        if (heldKey != 0)
        {
            heldRelease = BaseCanvas.mapKey(keyCode);
            return;
        }
        releasedKey = BaseCanvas.mapKey(keyCode);
    }

    protected final void hideNotify()
    {
        engine.pauseGame();
    }

    protected final void showNotify()
    {
        engine.resumeGame();
    }

    // the title's Exit
    public final void exitApp()
    {
        MainLet.quitApp();
    }
}
