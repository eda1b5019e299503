/*
 * Draws an entity through a CachedAnimation built from a resource path, advancing the chosen
 * action on each draw call and placing it relative to the map offset. When that action reports
 * finished, update releases the animation and solid is cleared, so every later draw returns at
 * once. While isFinishing is set, a second action is played once instead, at half the animation's
 * count plus animIndex, and then isFinishing clears itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite extends Entity
{
    /**
     * Passed unchanged to advance as its loop argument; the no-argument constructor keeps -1.
     */
    private int loopCount = -1;
    public CachedAnimation animation;
    private String animPath;
    public int animIndex;
    public boolean isFinishing;
    public AnimatedSprite()
    {
    }
    public AnimatedSprite(String path, int action, int loops)
    {
        this.loopCount = loops;
        loadAnimation(path, action);
    }
    /**
     * The path is kept without a leading slash so onInteract can rebuild the same animation later.
     */
    public final void loadAnimation(String path, int action)
    {
        this.animPath = path;
        this.animIndex = action;
        animation = new CachedAnimation("/" + path);
        animation.advance(action, loopCount);
    }
    public final void setAnimation(CachedAnimation anim, int action)
    {
        this.animation = anim;
        this.animPath = anim.data.path.substring(1); // without the leading slash, as loadAnimation keeps it
        this.animIndex = action;
    }
    public void draw(Graphics g, int mapX, int mapY)
    {
        if (!solid)
        {
            return;
        }
        if (isFinishing)
        {
            // With a count of 8 and animIndex 1 this plays action 5, once.
            animation.advance((animation.getCount() >> 1) + animIndex, 1);
            if (animation.isFinished())
            {
                this.isFinishing = false;
            }
            animation.draw(g, getX() - mapX, getBottom() - mapY);
            return;
        }
        animation.advance(animIndex, loopCount);
        if (animation.isFinished())
        {
            update();
            this.solid = false;
            return;
        }
        animation.draw(g, getX() - mapX, getBottom() - mapY);
    }
    public final int getX()
    {
        // Shifts x by half of depth, e.g. x 40 and depth 10 give 45.
        return x + (depth >> 1);
    }
    public void update()
    {
        if (animation != null)
        {
            animation.release();
            animation = null;
        }
    }
    public final void onInteract()
    {
        if (solid)
        {
            if (animation != null)
            {
                update();
            }
            animation = new CachedAnimation("/" + animPath);
        }
    }
}
