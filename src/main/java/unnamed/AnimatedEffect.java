/*
 * Plays one animation as a screen overlay between a start and an end frame. Each draw call draws
 * it at its own position until it finishes; it then releases the animation and removes itself from
 * GameData.overlays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedEffect extends Widget {
    public CachedAnimation animation;
    private int startFrame;
    private int endFrame;

    public AnimatedEffect(CachedAnimation animation, int posX, int posY, int startFrame, int endFrame) {
        super(posX, posY);
        this.animation = animation;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        // Steps the animation once here, so it has already advanced before the first draw.
        animation.advance(startFrame, endFrame);
    }

    public final void draw(Graphics graphics, int offsetX, int offsetY) {
        this.animation.advance(this.startFrame, this.endFrame);
        if (!this.animation.isFinished()) {
            this.animation.draw(graphics, posX, posY);
        } else {
            // animation done: free it and drop this effect from the queue
            update();
            GameData.overlays.removeElement(this);
        }
    }

    public final void update() {
        this.animation.release();
        this.animation = null;
    }
}
