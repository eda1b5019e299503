/*
 * Entry point of the MIDlet. The constructor builds the GameCanvas, links it both ways with a
 * GameScreen engine, runs the canvas on its own thread and shows it. The static instance and
 * display give the rest of the program access to the MIDlet and its Display.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseCanvas;
import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.RenderTarget;

public final class MainLet extends MIDlet{
    public BaseCanvas engine;
    public RenderTarget platform;
    
    public GameCanvas canvas;
    
    public static Display display;
    
    public static MainLet instance;
    
    protected final void destroyApp(boolean unconditional) {
    }

    /**
     * Pausing stops the current music through GameScreen.instance, so that screen must exist
     * before the first pause.
     */
    protected final void pauseApp() {
        if(GameScreen.instance.music != null) {
            GameScreen.instance.music.finish();
        }
    }

    protected final void startApp() {
    }
    
    public MainLet() {
        try {
            instance = this;
            canvas = new GameCanvas();
            platform = canvas;
            engine = new GameScreen();
            canvas.setGame(engine);
            engine.setCanvasHost(canvas);
            new Thread(canvas).start();
            display = Display.getDisplay(this);
            display.setCurrent(canvas);
        }
        catch (Exception exception) {
        }
    }
    
    public static void quitApp() {
        instance.notifyDestroyed();
        instance = null;
    }
    
    public static Display getDisplay() {
        return display;
    }
}
