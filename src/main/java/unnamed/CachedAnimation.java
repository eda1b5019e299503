/*
 * Gives each animated sprite a play cursor (animation, frame, elapsed time, loops left) over a
 * SpriteSheet that all instances loading the same file share through a static, reference-counted
 * cache. Construction loads the sheet or bumps its count. release gives the reference back, and
 * the sheet's images are freed once no instance holds it. advance is called once per tick to step
 * the cursor, and draw paints the current frame. Static helpers test tagged hit boxes of two
 * sprites against each other.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CachedAnimation
{
	public int						frameIndex;
	private boolean					playing		= false;
	private int						loopsLeft	= 0;
	public int						elapsed;
	public int						animIndex;
	public SpriteSheet				data;
	/**
	 * Three parallel vectors, one entry per loaded file at the same index in each: the ".bin"
	 * path, its SpriteSheet, and an Integer count of live instances using it.
	 */
	private static Vector			cacheNames	= new Vector();
	private static Vector			cacheData	= new Vector();
	private static Vector			cacheRefs	= new Vector();

	public final int getCount()
	{
		return data.animations.length;
	}

	public CachedAnimation(String path)
	{
		this(path, false);
	}

	/**
	 * Paths are cached with the ".bin" suffix, so "/U_Icon01" and "/U_Icon01.bin" share one entry.
	 * A hit adds one to the count, and a miss loads the sheet and stores it with count 1.
	 */
	public CachedAnimation(String path, boolean sign)
	{
		if (!path.endsWith(".bin"))
		{
			path = path + ".bin";
		}

		int index;

		if ((index = cacheNames.indexOf(path)) != -1)
		{
			SpriteSheet newData = (SpriteSheet) cacheData.elementAt(index);
			int refCount = ((Integer) cacheRefs.elementAt(index)).intValue();
			cacheRefs.setElementAt(new Integer(refCount + 1), index);
			data = newData;
		}
		else
		{
			SpriteSheet newData = new SpriteSheet(path, false);
			data = newData;
			cacheNames.addElement(path);
			cacheData.addElement(newData);
			cacheRefs.addElement(new Integer(1));
		}
	}

	public final void reset()
	{
		frameIndex = 0;
		elapsed = 0;
	}

	/**
	 * A change of animation restarts at frame 0 with no elapsed time. An index at or past the
	 * animation count changes nothing else, and animIndex keeps its old value.
	 */
	public final void advance(int animation, int loops)
	{
		if (animIndex != animation)
		{
			frameIndex = 0;
			elapsed = 0;
		}

		playing = true;

		// A new loop budget is taken only when the old one has run out. A negative value such as
		// -1 never reaches 0 on decrement (-1 becomes -2), so it is reloaded each call and the
		// animation loops forever.
		if (loopsLeft <= 0)
		{
			loopsLeft = loops;
		}

		if (animation < data.animations.length)
		{
			animIndex = animation;

			if (playing)
			{
				// Each call adds 50 after this check, so a frame with duration 150 is compared at
				// 0, 50, 100 and then switches on the call that sees 150.
				if (this.elapsed >= data.animations[animIndex].durations[frameIndex])
				{
					this.elapsed = 0;

					if (this.frameIndex < data.animations[animIndex].frames.length - 1)
					{
						this.frameIndex++;
					}
					else
					{
						// On the last frame one loop is used up. At 0 the cursor stops on that
						// frame and isFinished turns true, until the next advance sets playing
						// again.
						this.loopsLeft--;

						if (this.loopsLeft == 0)
						{
							this.playing = false;
						}
						else
						{
							this.frameIndex = 0;
						}
					}
				}

				this.elapsed += 50;
			}
		}
	}

	public final void draw(Graphics g, int x, int y)
	{
		data.animations[animIndex].frames[frameIndex].paint(g, x, y);
	}

	public final void drawFrame(Graphics g, int animation, int frame, int x, int y)
	{
		data.animations[animation].frames[frame].paint(g, x, y);
	}

	/**
	 * Returns true as soon as any type-1 box of the first set, shifted by (ax, ay), collides with
	 * any type-0 box of the second, shifted by (dx, dy). overlapsBody does the same with type 0 on
	 * both sides.
	 */
	public static boolean overlapsAttack(HitBox[] attackers, int ax, int ay, HitBox[] defenders, int dx, int dy)
	{
		for (int i = 0; i < attackers.length; i++)
		{
			HitBox hit;

			if ((hit = attackers[i]).type == 1)
			{
				for (int j = 0; j < defenders.length; j++)
				{
					HitBox defense;

					if ((defense = defenders[j]).type == 0 && Util.collides(hit.x + ax, hit.y + ay, hit.width, hit.height, defense.x + dx, defense.y + dy,
							defense.width, defense.height))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	public static boolean overlapsBody(HitBox[] attackers, int ax, int ay, HitBox[] defenders, int dx, int dy)
	{
		for (int i = 0; i < attackers.length; i++)
		{
			HitBox hit;

			if ((hit = attackers[i]).type == 0)
			{
				for (int j = 0; j < defenders.length; j++)
				{
					HitBox defense;

					if ((defense = defenders[j]).type == 0 && Util.collides(hit.x + ax, hit.y + ay, hit.width, hit.height, defense.x + dx, defense.y + dy,
							defense.width, defense.height))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	public static boolean overlapsByType(HitBox[] boxes1, int x1, int y1, int type1, HitBox[] boxes2, int x2, int y2, int type2)
	{
		for (int i = 0; i < boxes1.length; i++)
		{
			HitBox box1;

			if ((box1 = boxes1[i]).type == type1)
			{
				for (int j = 0; j < boxes2.length; j++)
				{
					HitBox box2;

					if ((box2 = boxes2[j]).type == type2 && Util.collides(box1.x + x1, box1.y + y1, box1.width, box1.height, box2.x + x2, box2.y + y2,
							box2.width, box2.height))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	public final TileLayer currentFrame()
	{
		return data.animations[animIndex].frames[frameIndex];
	}

	public final Rect getBounds(int frame)
	{
		return data.animations[animIndex].frames[frame].getBounds();
	}

	public final boolean isFinished()
	{
		if (this.playing)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Indexes the sheet's layers array, not the frames of an animation.
	 */
	public final TileLayer getFrameAt(int index)
	{
		return data.layers[index];
	}

	/**
	 * Finds the cache entry by the sheet's path. At the last reference it removes the entry at the
	 * same index from all three vectors and frees the images.
	 */
	public final void release()
	{
		int index = cacheNames.indexOf(data.path);
		int refs;

		if ((refs = ((Integer) cacheRefs.elementAt(index)).intValue()) > 1)
		{
			cacheRefs.setElementAt(new Integer(refs - 1), index);
		}
		else
		{
			cacheNames.removeElementAt(index);
			SpriteSheet item = (SpriteSheet) cacheData.elementAt(index);
			cacheData.removeElementAt(index);
			item.releaseImages();
			cacheRefs.removeElementAt(index);
		}
	}

	/**
	 * True if any frame of the given animation has a region of type 0. hasAttackBox checks for
	 * type 1.
	 */
	public final boolean hasBodyBox(int index)
	{
		AnimPart anim = data.animations[index];

		for (int frameIndex = 0; frameIndex < anim.frames.length; frameIndex++)
		{
			TileLayer frame = anim.frames[frameIndex];

			for (int regionIndex = 0; regionIndex < frame.regions.length; regionIndex++)
			{
				if (frame.regions[regionIndex].type == 0)
				{
					return true;
				}
			}
		}

		return false;
	}

	public final boolean hasAttackBox(int index)
	{
		AnimPart anim = data.animations[index];

		for (int frameIndex = 0; frameIndex < anim.frames.length; frameIndex++)
		{
			TileLayer frame = anim.frames[frameIndex];

			for (int regionIndex = 0; regionIndex < frame.regions.length; regionIndex++)
			{
				if (frame.regions[regionIndex].type == 1)
				{
					return true;
				}
			}
		}

		return false;
	}
}
