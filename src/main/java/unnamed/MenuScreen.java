/*
 * Draws and drives the in-game HUD: health, fury and experience bars, fury charge icons, and two
 * quick-use potion slots. It is positioned by the regions of the HUD sprite's first layer. start
 * must run before update or paint, because it loads the three cached animations, the layout
 * regions and the shop icon images. stop gives all of these back. Each update picks the strongest
 * healing potion for the left slot and the strongest fury potion for the right, and uses them on
 * the star and hash keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen implements Screen
{

	private CachedAnimation	hudSprite;
	private CachedAnimation	icon3;
	private CachedAnimation	icon4;

	private HitBox[] layout;

	private int			furyCharges;
	private boolean		leftActive;
	private boolean		rightActive;
	private int			leftSlot;
	private int			rightSlot;
	private GameScreen	owner;

	public MenuScreen(GameScreen owner)
	{
		this.owner = owner;
	}

	public final void paint(Graphics g)
	{
		// Everything is anchored at the horizontal centre and at (screenHeight - 80) / 2, because
		// subtraction binds tighter than the shift.
		this.hudSprite.getFrameAt(0).paint(g, GameData.screenWidth >> 1, GameData.screenHeight - 80 >> 1);
		// The fill layer is clipped to a width in proportion to health over the stat-1 maximum.
		// For example, health 30 of 120 on a 40-pixel bar shows 10 pixels. The full-screen clip
		// that follows keeps later drawing from being cut.
		g.setClip(this.layout[2].x + GameData.screenWidth / 2, this.layout[2].y + (GameData.screenHeight - 80) / 2, GameData.player.health
				* this.layout[2].width / GameData.player.getStat(1), this.layout[2].height);
		this.hudSprite.getFrameAt(1).paint(g, GameData.screenWidth >> 1, GameData.screenHeight - 80 >> 1);
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		// Only the remainder of fury past whole hundreds fills the bar. Fury 250 shows a half bar,
		// and furyCharges becomes 2.
		g.setClip(this.layout[3].x + GameData.screenWidth / 2, this.layout[3].y + (GameData.screenHeight - 80) / 2, GameData.player.fury
				% 100 * this.layout[3].width / 100, this.layout[3].height);
		this.hudSprite.getFrameAt(2).paint(g, GameData.screenWidth >> 1, GameData.screenHeight - 80 >> 1);
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

		// The icon image is a strip of 21 equally wide cells
		int iconWidth = ShopScreen.iconImage.getWidth() / 21;
		int iconHeight = ShopScreen.iconImage.getHeight();

		if (this.leftActive)
		{
			int iconX = GameData.screenWidth / 2 + this.layout[0].x + 1;
			int iconY = (GameData.screenHeight - 80) / 2 + this.layout[0].y + 1;
			Draw.drawRegion(g, ShopScreen.iconImage, iconX, iconY, GameData.potions[this.leftSlot].value * iconWidth, 0, iconWidth, iconHeight);
			ShopScreen.drawNumber(g, GameData.potions[this.leftSlot].getCount(), iconX + this.layout[0].width, iconY + this.layout[0].height, 1);
		}

		if (this.rightActive)
		{
			int iconX = GameData.screenWidth / 2 + this.layout[1].x + 1;
			int iconY = (GameData.screenHeight - 80) / 2 + this.layout[1].y + 1;
			Draw.drawRegion(g, ShopScreen.iconImage, iconX, iconY, GameData.potions[this.rightSlot].value * iconWidth, 0, iconWidth, iconHeight);
			ShopScreen.drawNumber(g, GameData.potions[this.rightSlot].getCount(), iconX + this.layout[1].width, iconY + this.layout[1].height, 1);
		}

		for (int i = 0; i < this.furyCharges; i++)
		{
			// Charge icons use layout regions 6 upward, one per hundred of fury, so the layout
			// needs enough regions for the largest charge count.
			this.icon3.draw(g, GameData.screenWidth / 2 + this.layout[6 + i].x, (GameData.screenHeight - 80) / 2 + this.layout[6 + i].y);
		}

		if (this.furyCharges > 0)
		{
			this.icon4.draw(g, GameData.screenWidth / 2 + this.layout[5].x, (GameData.screenHeight - 80) / 2 + this.layout[5].y);
		}

		// The bar shows progress within the current level. With a level start of 100, a next level
		// at 300 and 200 displayed, it fills 100 × width / 200, which is half.
		int expInLevel = GameData.player.displayedExperience - (GameData.player.levelStartExp == null ? 0 : GameData.player.levelStartExp.amount);
		int nextLevelExp = GameData.player.nextLevelExp;
		int levelStartExp = GameData.player.levelStartExp == null ? 0 : GameData.player.levelStartExp.amount;
		g.setClip(this.layout[4].x + GameData.screenWidth / 2, this.layout[4].y + (GameData.screenHeight - 80) / 2, expInLevel * this.layout[4].width
				/ (nextLevelExp - levelStartExp), this.layout[4].height);
		this.hudSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight - 80 >> 1);
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
	}

	public final void update()
	{
		this.hudSprite.advance(0, -1);

		// This uses the charge count from the previous update, since it is refreshed only below.
		if (furyCharges > 0)
		{
			this.icon3.advance(0, -1);
			this.icon4.advance(0, -1);
		}

		this.furyCharges = GameData.player.fury / 100;

		if (GameData.potions[this.leftSlot].getCount() <= 0)
		{
			this.leftActive = false;
		}

		if (GameData.potions[this.rightSlot].getCount() <= 0)
		{
			this.rightActive = false;
		}

		// An empty or unset slot takes the in-stock potion with the highest restore value. Strict
		// comparison keeps the first of any tie. The potion's id is stored and later used as an
		// index into GameData.potions, so ids must match array positions.
		if (!this.leftActive)
		{
			int best = 0;
			int bestIndex = 0;

			for (int i = 0; i < GameData.potions.length; i++)
			{
				if (GameData.potions[i].getCount() > 0)
				{
					if (best < GameData.potions[i].hpRestore)
					{
						best = GameData.potions[i].hpRestore;
						bestIndex = GameData.potions[i].id;
					}
				}
			}

			if (best > 0)
			{
				this.leftActive = true;
				this.leftSlot = bestIndex;
			}
		}

		if (!this.rightActive)
		{
			int best = 0;
			int bestIndex = 0;

			for (int i = 0; i < GameData.potions.length; i++)
			{
				if (GameData.potions[i].getCount() > 0)
				{
					if (best < GameData.potions[i].furyRestore)
					{
						best = GameData.potions[i].furyRestore;
						bestIndex = GameData.potions[i].id;
					}
				}
			}

			if (best > 0)
			{
				this.rightActive = true;
				this.rightSlot = bestIndex;
			}
		}

		// Star takes precedence over hash when both are pressed, and key state is cleared only
		// when a potion was actually used.
		if (GameData.isKeyStar())
		{
			if (this.leftActive)
			{
				GameData.player.usePotion(GameData.potions[this.leftSlot]);
				GameScreen.clearKeyState();
			}
		}
		else if (GameData.isKeyHash())
		{
			if (this.rightActive)
			{
				GameData.player.usePotion(GameData.potions[this.rightSlot]);
				GameScreen.clearKeyState();
			}
		}
	}

	public final void start()
	{
		this.hudSprite = new CachedAnimation("/U_Icon01");
		this.icon3 = new CachedAnimation("/U_Icon03");
		this.icon4 = new CachedAnimation("/U_Icon04");
		this.layout = this.hudSprite.getFrameAt(0).getRegions();
		ShopScreen.loadImages();
	}

	public final void stop()
	{
		this.hudSprite.release();
		this.hudSprite = null;
		this.icon3.release();
		this.icon3 = null;
		this.icon4.release();
		this.icon4 = null;
		this.layout = null;
		ShopScreen.releaseImages();
	}
}
