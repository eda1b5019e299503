/*
 * Moves a projectile-like entity in a straight line from its start to a target over a fixed number
 * of ticks while playing one looped animation. The animation index is kept in offsetX.
 */
package unnamed;

public final class TweenSprite extends MovingEntity
{

	private int			targetX;
	private int			targetY;
	private int			tick;
	private int			duration;

	public TweenSprite(int sx, int sy, int tx, int ty, int duration, int damage, int faction, int maxFrame, CachedAnimation animation, int animIndex)
	{
		super();
		this.x = sx;
		this.y = sy;
		this.startX = sx;
		this.startY = sy;
		this.targetX = tx;
		this.targetY = ty;
		this.duration = duration;
		this.baseDamage = damage;
		this.ownerFaction = faction;
		this.maxFrame = maxFrame;
		this.animation = animation;
		this.offsetX = animIndex;
	}

	public final void advance()
	{
		// Position is computed from the tick, not stepped, so rounding errors do not build up.
		// With start 0, target 100 and duration 4, the ticks give 0, 25, 50, 75, 100. duration
		// must be nonzero because it divides.
		x = this.startX + (this.targetX - this.startX) * this.tick / duration;
		y = this.startY + (this.targetY - this.startY) * this.tick / duration;
		this.tick++;
		this.animation.advance(this.offsetX, -1);
	}

	/** The tween has reached its target. */
	public final boolean isDone()
	{
		return tick > duration;
	}
}
