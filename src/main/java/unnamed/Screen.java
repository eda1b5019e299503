/*
 * Contract a screen implements: start and stop around its use, paint to draw, update for per-frame
 * logic.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface Screen
{
  public abstract void start();

  public abstract void stop();

  public abstract void paint(Graphics g);

  public abstract void update();
}
