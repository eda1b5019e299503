/*
 * Skill effect drawn over its targets and placed by the template's effectType: 0 draws on each
 * target, 3 travels from the caster toward each target, and 2 sits at screen center. An optional
 * overlay animation plays at screen center first and hides the main effect until it finishes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectSprite extends Entity {
    
    public ItemRecord template;
    public CombatUnit[] targets;
    public CombatUnit caster;
    public CachedAnimation sprite;
    public CachedAnimation overlaySprite;
    public int frame;
    public int duration;
    public boolean finished;
    
    public EffectSprite(ItemRecord template, CombatUnit[] parts, CombatUnit anchor) {
        this.frame = 0;
        this.duration = 100;
        this.template = template;
        this.caster = anchor;
        this.sprite = new CachedAnimation("/" + template.animName);
        this.targets = parts;
        // Only travelling effects start from the caster's position; the other types set x and y
        // while drawing.
        if(template.effectType == 3) {
            this.x = anchor.x;
            this.y = anchor.y;
        }
        if(template.overlayAnim != null && !template.overlayAnim.equals("")) {
            this.overlaySprite = new CachedAnimation("/" + template.overlayAnim);
        }
    }
    
    public final void onInteract() {
    }

    
    /**
     * Releases both cached animations and nulls them, so draw must not be called after this.
     */
    public final void update() {
        if(this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
        if(this.overlaySprite != null) {
            this.overlaySprite.release();
            this.overlaySprite = null;
        }
    }
    
    public final void draw(Graphics g, int offsetX, int offsetY) {
        if(this.overlaySprite != null && !this.overlaySprite.isFinished()) {
            this.overlaySprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        }
        else if(this.template.effectType == 0) {
            for(int i = 0; i < this.targets.length; ++i) {
                CombatUnit target = this.targets[i];
                this.x = target.x;
                this.y = target.y;
                this.sprite.draw(g, this.x - offsetX, this.y - offsetY);
            }
        }
        else if(this.template.effectType == 3) {
            for(int i = 0; i < this.targets.length; ++i) {
                CombatUnit target = this.targets[i];
                int dx = target.x - this.x;
                int dy = target.y - this.y;
                // x and y carry over between targets and calls, each time moving frame/duration of
                // the remaining distance. With the caster at 0, the target at 100, frame 50 and
                // duration 100, x goes to 50, then to 75 on the next draw.
                this.x += dx * this.frame / this.duration;
                this.y += dy * this.frame / this.duration;
                this.sprite.draw(g, this.x - offsetX, this.y - offsetY);
            }
        }
        else if(this.template.effectType == 2) {
            this.x = GameData.screenWidth >> 1;
            this.y = GameData.screenHeight >> 1;
            // Screen-center effects ignore the camera offset.
            this.sprite.draw(g, this.x, this.y);
        }
    }
}
