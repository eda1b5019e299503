/*
 * A moving object with per-step velocity and acceleration. It keeps its starting position and
 * motion so reset can replay them, and it owns an animation that dispose releases. getDamage
 * scales its base damage by a percentage. draw and advance need the animation, so neither may run
 * after dispose or update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MovingEntity extends Entity {
    private int velocityX;
    private int velocityY;
    private int accelX;
    private int accelY;
    public int startX;
    public int startY;
    private int startVelX;
    private int startVelY;
    private int startAccelX;
    private int startAccelY;
    protected int baseDamage;
    protected int scalePercent = 100;
    public boolean active;
    public boolean reversed;
    public int ownerFaction;
    public int maxFrame;
    public CachedAnimation animation;
    public CombatUnit caster;

    public MovingEntity() {
    }

    /**
     * Starts the entity at rest with zero velocity and acceleration, fixes ownerFaction at 1 and
     * maxFrame at 2, and keeps scalePercent for getDamage.
     */
    public MovingEntity(int initX, int initY, int velX, int velY, int accX, int accY, 
        int baseValue, int scalePercent, int extraA, int extraB, boolean activeFlag, 
        boolean reversedFlag, CachedAnimation animation, int offset) {
        x = initX;
        y = initY;
        velocityX = 0;
        velocityY = 0;
        accelX = 0;
        accelY = 0;
        startX = initX;
        startY = initY;
        startVelX = 0;
        startVelY = 0;
        startAccelX = 0;
        startAccelY = 0;
        this.baseDamage = baseValue;
        this.scalePercent = scalePercent;
        ownerFaction = 1;
        maxFrame = 2;
        active = true;
        reversed = false;
        this.animation = animation;
        super.offsetX = offset;
    }

    /**
     * Copies the motion into both the live and the start fields so reset restores it; the minFrame
     * argument is stored as ownerFaction, and scalePercent is 100.
     */
    public MovingEntity(int initX, int initY, int velX, int velY, int accX, int accY, 
        int baseValue, int minFrame, int maxFrame, boolean active, boolean reversed, 
        CachedAnimation animation, int offset) {
        x = initX;
        y = initY;
        velocityX = velX;
        velocityY = velY;
        accelX = accX;
        accelY = accY;
        startX = initX;
        startY = initY;
        startVelX = velX;
        startVelY = velY;
        startAccelX = accX;
        startAccelY = accY;
        this.baseDamage = baseValue;
        scalePercent = 100;
        this.ownerFaction = minFrame;
        this.maxFrame = maxFrame;
        this.active = active;
        this.reversed = reversed;
        this.animation = animation;
        super.offsetX = offset;
    }

    public void advance() {
        // Position moves by the old velocity before acceleration is added: from x 0, velocity 2
        // and acceleration 1, x becomes 2 and then 5.
        x += velocityX;
        y += velocityY;
        velocityX += accelX;
        velocityY += accelY;
        // reversed only changes the step, -1 or 1, that is passed with offsetX to the animation.
        if (reversed) {
            animation.advance(super.offsetX, -1);
        } else {
            animation.advance(super.offsetX, 1);
        }
    }

    /**
     * Restores position, velocity and acceleration; the animation, active and reversed keep their
     * current values.
     */
    public final void reset() {
        x = startX;
        y = startY;
        accelX = startAccelX;
        accelY = startAccelY;
        velocityX = startVelX;
        velocityY = startVelY;
    }

    public final void dispose() {
        // The null check lets this run more than once.
        if (animation != null) {
            animation.release();
            animation = null;
        }
    }

    public final void update() {
        dispose();
    }

    public final void draw(Graphics graphics, int cameraX, int cameraY) {
        animation.draw(graphics, x - cameraX, y - cameraY);
    }

    public final int getBottom() {
        return y;
    }

    public final void onInteract() {
    }

    public final int getDamage() {
        // Multiplies before dividing so the percentage is kept; for example, 15 at 150 percent
        // gives 2250 / 100 = 22, with the remainder dropped.
        return baseDamage * scalePercent / 100;
    }
}
