package unnamed;

import java.util.Vector;

/**
 * Projectiles, map hazards and fury-skill effects of the play scene. A bullet's faction is in
 * MovingEntity.ownerFaction: it hurts living, solid CombatUnits of another, non-neutral faction whose
 * body box (type 0) its attack box (type 1) overlaps, for its value minus their defence (stat 11);
 * units already hurt, down or dying are passed over. Owned bullets (arrows, script shots, summons)
 * are advanced, drawn by PlayScene and ended here: an arrow on its first hit or at its target,
 * other shots when their animation ends. Hazards share the animation of their map object, which
 * advances and draws it; they are only hit-tested.
 */
public final class BulletManager {
    public PlayScene owner;
    public Vector effects = new Vector();
    public Vector bullets = new Vector();
    private Vector hazards = new Vector();

    public BulletManager(PlayScene owner) {
        this.owner = owner;
    }

    public final void add(MovingEntity bullet, boolean owned) {
        if (owned) {
            bullets.addElement(bullet);
        } else {
            hazards.addElement(bullet);
        }
    }

    public final void addEntity(MovingEntity bullet, boolean owned) {
        add(bullet, owned);
    }

    public final void update() {
        for (int i = 0; i < hazards.size(); ++i) {
            hit((MovingEntity) hazards.elementAt(i));
        }

        for (int i = 0; i < bullets.size(); ++i) {
            MovingEntity bullet = (MovingEntity) bullets.elementAt(i);
            bullet.advance();
            boolean hit = hit(bullet);
            boolean done = bullet instanceof TweenSprite
                    ? hit || ((TweenSprite) bullet).isDone()
                    : !bullet.reversed && bullet.animation.isFinished();
            if (done) {
                end(bullet);
                bullets.removeElementAt(i);
                --i;
            }
        }

        for (int i = 0; i < effects.size(); ++i) {
            EffectSprite effect = (EffectSprite) effects.elementAt(i);
            if (effect.overlaySprite != null && effect.frame == 0) {
                effect.overlaySprite.advance(0, 1);
                if (effect.overlaySprite.isFinished()) {
                    effect.frame = 1;
                }
            } else {
                effect.sprite.advance(0, -1);
                ++effect.frame;
            }

            int length = effect.template.duration > 0 ? effect.template.duration : effect.duration;
            if (effect.frame >= length) {
                finish(effect);
                effects.removeElementAt(i);
                --i;
            }
        }
    }

    private boolean hit(MovingEntity bullet) {
        boolean hit = false;
        HitBox[] boxes = bullet.animation.currentFrame().getRegions();
        for (Sprite sprite = owner.level.sprites.head; sprite != null; sprite = sprite.next) {
            if (!(sprite instanceof CombatUnit)) {
                continue;
            }

            CombatUnit unit = (CombatUnit) sprite;
            if (unit.solid && unit.health > 0 && unit.faction != bullet.ownerFaction && unit.faction != 2
                    && unit.state != 2 && unit.state != 4 && unit.state != 5
                    && CachedAnimation.overlapsAttack(boxes, bullet.x, bullet.y,
                    unit.animation.currentFrame().getRegions(), unit.getX(), unit.y)) {
                int dx = bullet.x - unit.x;
                int dy = bullet.y - unit.y;
                unit.setDirection(Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 1 : 0));
                int damage = bullet.getDamage() - unit.getStat(11);
                unit.applyHealthDelta(-(damage < 1 ? 1 : damage));
                hit = true;
            }
        }

        return hit;
    }

    private void end(MovingEntity bullet) {
        if (bullet.caster != null) {
            bullet.caster.casting = false;
            owner.level.cinematic = false;
        }
        bullet.dispose();
    }

    /** The skill lands: each target takes the caster's attack times power/10 less its defence. */
    private void finish(EffectSprite effect) {
        for (int i = 0; i < effect.targets.length; ++i) {
            CombatUnit part = effect.targets[i];
            if (part.health > 0) {
                int damage = effect.caster.getStat(3) * effect.template.power / 10 - part.getStat(11);
                part.applyHealthDelta(-(damage < 1 ? 1 : damage));
            }
        }

        effect.finished = true;
        release(effect);
    }

    /** Ends an effect: its targets and its caster are free again, its animations released. */
    private void release(EffectSprite effect) {
        for (int i = 0; i < effect.targets.length; ++i) {
            effect.targets[i].stunned = false;
        }
        effect.caster.casting = false;
        effect.update();
    }

    public final void stop() {
        while (bullets.size() > 0) {
            end((MovingEntity) bullets.elementAt(0));
            bullets.removeElementAt(0);
        }
        hazards.removeAllElements();
        while (effects.size() > 0) {
            release((EffectSprite) effects.elementAt(0));
            effects.removeElementAt(0);
        }
    }
}
