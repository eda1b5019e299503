/*
 * Callbacks to request a repaint, flush pending repaints and exit the app.
 */
package unnamed;

public interface RenderTarget
{
    void repaint();
    void serviceRepaints();
    void exitApp();
}
