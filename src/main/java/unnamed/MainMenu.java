/*
 * Runs the title flow as a state machine on the public state field. paint plays a logo sequence in
 * state 0 and then switches to a music prompt (14). From there update moves through six menu
 * entries (states 2 to 7) and opens sub-screens: loading a save slot (8, with 17 as a timed
 * notice), sound (9), paged help (10), scrolling info text (11) and exit (12). update reads key
 * flags from GameData and clears them at the end of every call, while paint draws the current
 * state. start must run before any menu state is painted, and stop drops those resources before a
 * game begins.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements Screen
{
	/**
	 * Logo frames, filled lazily by loadLogoFrames on the first state-0 paint; each frame is
	 * nulled once shown, and the array is dropped when the sequence ends.
	 */
	private Image[] logoFrames;

	/**
	 * Vertical strip of six menu labels; renderMenuScene shows one sixth of its height at a time.
	 */
	private Image menuImage;
	private Image arrowImage;

	private CachedAnimation bgSprite;
	private GameScreen host;
	private CachedAnimation ymrSprite;
	/**
	 * Current screen number, matched in update, paint and renderMenuScene, so a new screen needs a
	 * case in each place that should react to it. No case handles 1 or 15.
	 */
	public int state;

	private static int[][] gridA;
	private static int[][] gridB;
	private static int[] intBufA;
	private static int[] intBufB;
	private int screenWidth;
	private int spacing;
	/**
	 * Overwritten by loadLogoFrames with the number of logo images found; 0 makes the state-0
	 * paint return without drawing.
	 */
	private static int logoCount = 1;
	/**
	 * Set by update only on the call where the menu selection moved, and cleared on the next menu
	 * update; renderMenuScene picks the arrow slices from these two flags.
	 */
	private boolean movingLeft;
	private boolean movingRight;
	/**
	 * Counts update calls while the no-save notice (state 17) is showing.
	 */
	private int frameTick;
	/**
	 * Highlighted save slot in state 8, kept in 0..2 by wrapping modulo 3.
	 */
	private int selectedIndex;
	private int textColor;
	private int selectedColor;
	private static String[] introLines;
	/**
	 * Y of the first info line in state 11; each paint lowers it by scrollSpeed.
	 */
	private int scrollY;
	private int scrollSpeed;
	private static String[] helpLines;
	/**
	 * Left inset of help and info text; the same inset is kept on the right, so wrap width is
	 * screenWidth minus twice this value.
	 */
	private static int textX = 25;
	private static int margin = 10;
	/**
	 * Zero-based help page, kept within 0..helpPageCount-1 by update.
	 */
	public int helpPage;
	public static int helpPageCount;
	private int logoFrameTick;
	private int logoIndex;
	/**
	 * A logo frame stays while logoFrameTick counts 0..20, so each frame lasts 21 paint calls.
	 */
	private static int logoFrameDelay = 20;
	/**
	 * Cycles 0..23, advancing once per renderMenuScene call.
	 */
	private int animPhase;

	/**
	 * GameData's screen size and fonts must be set before construction, since the help and info
	 * text are wrapped here and the static helpPageCount is computed here.
	 */
	public MainMenu(GameScreen host)
	{
		screenWidth = 240;
		spacing = 40;
		frameTick = 0;
		textColor = 0xFF06446B;
		selectedColor = 0xFFFFEE12;
		// Starts the info text one line above the bottom margin, e.g. 320 - 10 - 16 = 294.
		scrollY = GameData.screenHeight - margin - GameData.fontHeight;
		scrollSpeed = 4;
		logoFrameTick = 0;
		logoIndex = 0;
		animPhase = 0;
		
		this.host = host;
		screenWidth = GameData.screenWidth;
		helpLines = loadHelpLines();
		introLines = loadInfoLines();
	}

	/**
	 * Splits the help text on '|', wraps each section to the inset width, flattens the pieces into
	 * one array and sets helpPageCount as a side effect.
	 */
	private static String[] loadHelpLines()
	{
		String helpText = "操作说明|左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5：攻击|数字键1：释放技能|数字键0：开启或关闭敌人血条|人物：查看人物状态。|背包：查看使用拥有物品。|技能：查看人物技能说明。|任务：查看任务详情及说明。|系统：使用游戏相关功能。";
		String[] sections = Util.split(helpText, "|");
		Vector lines = new Vector();

		for(int sectionIndex = 0; sectionIndex < sections.length; ++sectionIndex)
		{
			String[] wrapped = Util.wrapText(GameData.smallFont, sections[sectionIndex], GameData.screenWidth - (textX << 1));

			for(int lineIndex = 0; lineIndex < wrapped.length; ++lineIndex)
			{
				String line = wrapped[lineIndex];
				lines.addElement(line);
				System.err.println(line);
			}
		}

		// One font line is reserved for the title row that renderHelp draws. E.g. height 320,
		// margin 10, font 16: (320 - 20 - 16) / 16 = 17 lines per page.
		int linesPerPage = (GameData.screenHeight - (margin << 1) - GameData.fontHeight) / GameData.fontHeight;
		// Rounds up: 40 lines at 17 per page gives 2 full pages plus 1 partial page, so 3.
		helpPageCount = lines.size() / linesPerPage + ((lines.size() % linesPerPage == 0) ? 0 : 1);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Same wrapping as loadHelpLines but without paging; state 11 scrolls these lines instead.
	 */
	private static String[] loadInfoLines()
	{
		String infoText = "游戏版本：|V1.0|服务提供商：|星辰互娱工作室|客服电话：|000-00000000|客服EMAIL：|support@studio.example|星辰互娱是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。";
		String[] sections = Util.split(infoText, "|");
		Vector lines = new Vector();

		for(int sectionIndex = 0; sectionIndex < sections.length; ++sectionIndex)
		{
			String[] wrapped = Util.wrapText(GameData.smallFont, sections[sectionIndex], GameData.screenWidth - (textX << 1));

			for(int lineIndex = 0; lineIndex < wrapped.length; ++lineIndex)
			{
				lines.addElement(wrapped[lineIndex]);
			}
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Loads the menu strip, the arrow and both background animations that renderMenuScene draws.
	 */
	public final void start()
	{
		menuImage = Util.loadImage("/menu.png");
		arrowImage = Util.loadImage("/jt.png");
		bgSprite = new CachedAnimation("/A14", false);
		ymrSprite = new CachedAnimation("/ymr", false);
		Util.loadImage("/menuban.png");
	}

	/**
	 * Tries logo0.png, logo1.png and so on, up to index 98, treating an IOException like a missing
	 * image.
	 */
	private void loadLogoFrames()
	{
		Vector frames = new Vector();
		for(int index = 0; index < 99; ++index) {
			Image image = null;

			try {
				image = Image.createImage("/logo" + index + ".png");
			} catch (IOException e) {
			}

			// After the first index, a missing image ends the scan. A missing logo0 switches to
			// the music prompt, and the loop then continues with the next index.
			if(image == null) {
				if(index != 0) {
					break;
				}
				// no first logo: go straight to the sound prompt
				state = 14;
			} else {
				frames.addElement(image);
			}
		}

		logoCount = frames.size();
		logoFrames = new Image[logoCount];
		frames.copyInto(logoFrames);
		// Empties the vector once its frames are copied into the array.
		frames.removeAllElements();
	}

	/**
	 * Every branch only changes state or calls out; it draws nothing. Timing in state 17 therefore
	 * counts update calls.
	 */
	public final void update()
	{
		switch(state)
		{
		case 2:
		case 3: 
		case 4:
		case 5: 
		case 6: 
		case 7:
			movingLeft = false;
			movingRight = false;
			// Previous and next wrap within 2..7: Left at state 2 gives 1, which becomes 7; Right
			// at 7 gives 8, which becomes 2.
			if(GameData.isLeftPressed() || GameData.isUpPressed())
			{
				movingLeft = true;
				--state;
				if(state < 2)
				{
					state = 7;
				}
			} else if(GameData.isRightPressed() || GameData.isDownPressed())
			{
				movingRight = true;
				++state;
				if(state > 7)
				{
					state = 2;
				}
			} else if(GameData.isFirePressed())
			{
				// Item 2 releases the menu resources before the map screen starts a new game.
				// Items 3 to 7 open the sub-screen six numbers above them (3 to 8 … 7 to 12).
				switch(state)
				{
				case 2:
					this.stop();
					host.mapScreen.beginNewGame();
					host.mapScreen.start();
					PlayScene.state = 2;
					break;
				case 3:
					state = 8;
					break;
				case 4:
					state = 9;
					break;
				case 5:
					state = 10;
					break;
				case 6:
					state = 11;
					break;
				case 7:
					state = 12;
				}
			}
			break;
		case 8:
			// Up/Left is tested first, so only one move happens per update. Adding 2 modulo 3
			// steps back, e.g. 0 becomes 2.
			if(!GameData.isLeftPressed() && !GameData.isUpPressed())
			{
				if(!GameData.isRightPressed() && !GameData.isDownPressed())
				{
					if(GameData.isFirePressed() || GameData.isSoftLeftPressed())
					{
						// An empty slot shows the timed notice (state 17) instead of loading.
						if(GameData.saveSlotExists[selectedIndex])
						{
							this.stop();
							GameLoader.loadGame(this.host, this.selectedIndex);
						} else
						{
							state = 17;
						}
					} else if(GameData.isSoftRightPressed())
					{
						// Returns to menu item 3, the entry that opened this screen.
						state = 3;
					}
				} else
				{
					selectedIndex = (selectedIndex + 1) % 3;
				}
			} else
			{
				selectedIndex = (selectedIndex + 2) % 3;
			}
			break;
		case 9:
			if(GameData.isFirePressed() || GameData.isSoftLeftPressed())
			{
				// The assignment flips soundOn and branches on its new value, so turning it on
				// starts the music and turning it off stops it.
				if(GameData.soundOn = !GameData.soundOn)
				{
					host.startMusic();
				} else
				{
					host.stopMusic();
				}
			} else if(GameData.isSoftRightPressed())
			{
				state = 4;
			}
			break;
		case 10:
			// Up/Left goes back a page and Down/Right forward, each clamped at the ends. Fire or
			// either soft key leaves and resets to the first page.
			if(!GameData.isUpPressed() && !GameData.isLeftPressed())
			{
				if(!GameData.isDownPressed() && !GameData.isRightPressed())
				{
					if(GameData.isFirePressed() || GameData.isSoftLeftPressed() || GameData.isSoftRightPressed())
					{
						helpPage = 0;
						state = 5;
					}
				} else {
					if(helpPage < helpPageCount - 1)
					{
						++helpPage;
					}
				}
			} else {
				if(helpPage > 0)
				{
					--helpPage;
				}
			}
			break;
		case 11:
			if(GameData.isSoftRightPressed())
			{
				state = 6;
				// Restarts the text near the bottom for the next visit, at speed 2 rather than the
				// constructor's 4.
				scrollY = GameData.screenHeight - margin - GameData.fontHeight;
				scrollSpeed = 2;
			}
			break;
		case 12:
			if(GameData.isSoftLeftPressed())
			{
				GameScreen.instance.exitGame();
			} else if(GameData.isSoftRightPressed())
			{
				state = 7;
			}
			break;
		// The left soft key returns to the menu and the right one exits; state 16 behaves the
		// same.
		case 13:
			if(GameData.isSoftLeftPressed())
			{
				state = 2;
			} else if(GameData.isSoftRightPressed()) {
				GameScreen.instance.exitGame();
			}
			
			break;
		// Both answers land on the menu; only Fire or the left soft key starts music.
		case 14:
			if(GameData.isFirePressed() || GameData.isSoftLeftPressed())
			{
				host.startMusic();
				state = 2;
			} else if(GameData.isSoftRightPressed())
			{
				host.stopMusic();
				state = 2;
			}
			break;
		case 16:
			if(GameData.isSoftLeftPressed())
			{
				state = 2;
			} else if(GameData.isSoftRightPressed()) {
				GameScreen.instance.exitGame();
			}
			break;
		case 17:
			// Starting from 0, the 21st call makes frameTick 21, returning to slot selection with
			// the counter reset for the next visit.
			++frameTick;
			if(frameTick > 20)
			{
				state = 8;
				frameTick = 0;
			}
		}

		// Clearing the keys after every update, whatever the state, makes each press act on at
		// most one call.
		GameScreen.clearKeyState();
	}

	/**
	 * Painting also advances time: the logo sequence in state 0, the scroll in state 11 and the
	 * background animations in every state that calls renderMenuScene. Their speed therefore
	 * follows the paint rate.
	 */
	public final void paint(Graphics g)
	{
		switch (state)
		{
		case 0: {
			if(logoFrames == null) {
				loadLogoFrames();
				if(logoCount == 0) {
					return;
				}
			}

			g.setColor(0xFFFFFFFF);
			g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			Image frame = logoFrames[logoIndex];
			int centerX = GameData.screenWidth >> 1;
			int centerY = GameData.screenHeight >> 1;
			g.drawImage(frame, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
			if(logoFrameTick < logoFrameDelay) {
				++logoFrameTick;
			} else {
				logoFrameTick = 0;
				if(logoIndex < logoCount - 1) {
					// Frames already shown are released one by one; after the last frame the array
					// is dropped and the music prompt begins.
					logoFrames[logoIndex] = null;
					++logoIndex;
				} else {
					logoFrames = null;
					state = 14;
					return;
				}
			}
			break;
		}
	case 2:
	case 3:
	case 4:
	case 5:
	case 6:
	case 7:
		renderMenuScene(g);
		break;
	case 8: {
			renderMenuScene(g);

			// Subtraction binds before the shift, so the six-line box is centred vertically: e.g.
			// (320 - 96) >> 1 = 112.
			int boxY = GameData.screenHeight - GameData.fontHeight * 6 >> 1;
			int textY = boxY;
    		int boxWidth = GameData.smallFont.stringWidth("Bạn có muốn lưu Game?") + 10;
    		int boxX = GameData.screenWidth - boxWidth >> 1;
    		int boxHeight = GameData.fontHeight * 6;
    		Draw.drawPanel(g, Draw.panelLight, Draw.panelDark, boxX, textY, boxWidth, boxHeight, 3740945);
    		g.setColor(textColor);
    		textY = textY + (GameData.fontHeight >> 1);
    		String title = "Bạn có muốn lưu Game?";
    		g.drawString(title, GameData.screenWidth >> 1, textY, Graphics.TOP | Graphics.HCENTER);

    		// One row per slot title below the heading, with the row matching selectedIndex drawn
    		// in selectedColor.
    		for(int slot = 0; slot < GameData.saveSlotTitles.length; ++slot) {
    			textY += GameData.fontHeight;
    			if(slot == selectedIndex)
    			{
    				g.setColor(selectedColor);
    			} else
    			{
    				g.setColor(textColor);
    			}

    			String slotTitle = GameData.saveSlotTitles[slot];
    			g.drawString(slotTitle, GameData.screenWidth >> 1, textY, Graphics.TOP | Graphics.HCENTER);
    		}

    		g.setColor(textColor);
    		// Both labels sit half a line above the box bottom, the left one for the left soft key
    		// and the right one for the right soft key.
    		int buttonY = boxY + boxHeight - (GameData.fontHeight >> 1);
    		g.drawString("Có", boxX + 10, buttonY, Graphics.BOTTOM | Graphics.LEFT);
    		g.drawString("Không", boxX + boxWidth - 10, buttonY, Graphics.BOTTOM | Graphics.RIGHT);
    		break;
	}
	case 9: {
		renderMenuScene(g);

		int boxY = GameData.screenHeight - GameData.fontHeight * 6 >> 1;
		int textY = boxY;
		// This box starts a quarter of the screen in and spans half its width.
		int boxX = GameData.screenWidth >> 2;
		int boxWidth = GameData.screenWidth >> 1;
		int boxHeight = GameData.fontHeight * 6;
		Draw.drawPanel(g, Draw.panelLight, Draw.panelDark, boxX, textY, boxWidth, boxHeight, 3740945);
		textY = textY + (GameData.fontHeight << 1);
		g.setColor(textColor);
		String label = GameData.soundOn ? "Âm thanh mở" : "Mở âm thanh";
		g.drawString(label, boxWidth, textY, Graphics.TOP | Graphics.HCENTER);
		g.setColor(textColor);
		label = "Bấm số 5 để chuyển đổi";
		g.drawString(label, GameData.screenWidth >> 1, boxY + boxHeight - (GameData.fontHeight >> 1), Graphics.BOTTOM | Graphics.HCENTER);
		break;
	}
	case 10:
		renderHelp(g);
		break;
	case 11: {
		Draw.drawPanel(g, Draw.panelLight, Draw.panelDark, 0, 0, GameData.screenWidth, GameData.screenHeight, 3740945);
		scrollY = scrollY - scrollSpeed;
		// Once the whole text has scrolled above the top, e.g. below -160 for 10 lines of 16 px,
		// it restarts at the bottom edge.
		if(scrollY < -GameData.fontHeight * introLines.length)
		{
			scrollY = GameData.screenHeight;
		}

		g.setColor(0xFF01F0F7);
		final String title = "Giới thiệu";
		g.drawString(title, GameData.screenWidth >> 1, margin, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Quay trở lại", GameData.screenWidth - 5, GameData.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
		// The clip keeps scrolling lines off the title row. Only lines between 0 and one line
		// above the bottom are drawn, and the loop stops at the first line below that.
		g.setClip(0, margin + GameData.fontHeight, GameData.screenWidth, GameData.screenHeight);
		int lineY = scrollY;

		for(int line = 0; line < introLines.length; ++line)
		{
			if(lineY > 0 && lineY < GameData.screenHeight - GameData.fontHeight)
			{
				g.drawString(introLines[line], textX, lineY, Graphics.TOP | Graphics.LEFT);
			} else if(lineY > GameData.screenHeight - GameData.fontHeight)
			{
				break;
			}

			lineY += GameData.fontHeight;
		}

		// Restores the full-screen clip for the next drawer.
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		break;
	}
	case 12: {
		renderMenuScene(g);

		// Same box geometry as the slot dialog, with the question two lines down.
		int boxY = GameData.screenHeight - GameData.fontHeight * 6 >> 1;
		int textY = boxY;
		int boxWidth = GameData.smallFont.stringWidth("Bạn có muốn lưu Game?") + 10;
		int boxX = GameData.screenWidth - boxWidth >> 1;
		int boxHeight = GameData.fontHeight * 6;
		Draw.drawPanel(g, Draw.panelLight, Draw.panelDark, boxX, textY, boxWidth, boxHeight, 3740945);
		g.setColor(textColor);
		textY = textY + (GameData.fontHeight << 1);
		g.drawString("Bạn muốn thoát?", GameData.screenWidth >> 1, textY, Graphics.TOP | Graphics.HCENTER);

		g.setColor(textColor);
		int buttonY = boxY + boxHeight - (GameData.fontHeight >> 1);
		g.drawString("Có", boxX + 10, buttonY, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("Không", boxX + boxWidth - 10, buttonY, Graphics.BOTTOM | Graphics.RIGHT);
		break;
	}
	case 13:
		// Black full-screen message with soft-key labels in the bottom corners; state 16 draws the
		// same layout.
		g.setColor(0xFF000000);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(0xFFFFFFFF);
		Draw.drawText(g, "Trò chơi trên!", GameData.screenWidth >> 1, GameData.screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
		Draw.drawText(g, "Quay lại menu", 0, GameData.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		Draw.drawText(g, "Quay lại Menu chính", GameData.screenWidth, GameData.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		break;
	case 14: {
		g.setColor(0xFF000000);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(0xFFFFFFFF);
		String prompt = "Mở âm nhạc?";
		g.drawString(prompt, GameData.screenWidth >> 1, GameData.screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);
		g.drawString("Có", 0, GameData.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("Không", GameData.screenWidth, GameData.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		break;
	}
	case 16: {
		g.setColor(0xFF000000);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(0xFFFFFFFF);
		Draw.drawText(g, "Quay lại menu", 0, GameData.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		Draw.drawText(g, "Quay lại Menu chính", GameData.screenWidth, GameData.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		Draw.drawText(g, "Game Over", GameData.screenWidth / 2, GameData.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
		break;
	}
	case 17: {
		renderMenuScene(g);
		// Menu scene under a box holding a single notice line; update returns to state 8 after the
		// timed delay.
		int boxY = GameData.screenHeight - GameData.fontHeight * 6 >> 1;
		int boxWidth = GameData.smallFont.stringWidth("Bạn có muốn lưu Game?") + 10;
		int boxX = GameData.screenWidth - boxWidth >> 1;
		int boxHeight = GameData.fontHeight * 6;
		Draw.drawPanel(g, Draw.panelLight, Draw.panelDark, boxX, boxY, boxWidth, boxHeight, 3740945);
		g.setColor(textColor);
		g.drawString("Chưa có lưu trữ nào", boxX + 10, boxY + boxHeight - GameData.fontHeight - 10, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	}

	public final void renderHelp(Graphics g)
	{
		Draw.drawPanel(g, Draw.panelLight, Draw.panelDark, 0, 0, GameData.screenWidth, GameData.screenHeight, 3740945);
		g.setFont(GameData.smallFont);
		g.setColor(0xFF01F0F7);
		g.drawString("Trợ giúp", GameData.screenWidth >> 1, margin, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Quay trở lại", GameData.screenWidth - 5, GameData.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
		int linesPerPage = (GameData.screenHeight - (margin << 1) - GameData.fontHeight) / GameData.fontHeight;

		for(int line = helpPage * linesPerPage; line < helpLines.length && line < (helpPage + 1) * linesPerPage; ++line)
		{
			g.drawString(helpLines[line], textX, margin + (line - helpPage * linesPerPage + 1) * GameData.fontHeight, Graphics.TOP | Graphics.LEFT);
		}

		String pageText = (helpPage + 1) + "/" + helpPageCount;
		Draw.drawBorderedText(g, pageText, GameData.screenWidth >> 1, GameData.screenHeight - 13, 0, Graphics.HCENTER, Graphics.VCENTER);
	}

	/**
	 * Draws the two animations centred, then shifts the origin 38 px up for the selector and
	 * undoes the shift at the end. The saved clip is restored between steps.
	 */
	private void renderMenuScene(Graphics g) {
		ymrSprite.advance(0, -1);
		ymrSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
		bgSprite.advance(0, -1);
		bgSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
		g.translate(0, -38);
		int itemHeight = menuImage.getHeight() / 6;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setClip(GameData.screenWidth - 100 >> 1, GameData.screenHeight - 30, 100, 30);
		animPhase = (animPhase + 1) % 24;
		int arrowY = GameData.screenHeight + 4;
		// Each arrow sits in a 24-px clip window. Moving the image by 24 px chooses which slice
		// shows, so the arrow on the side the selection moved toward changes appearance for one
		// frame.
		if(movingLeft) {
			g.setClip((GameData.screenWidth - 100) / 2 - 24, arrowY, 24, 29);
			g.drawImage(arrowImage, (GameData.screenWidth - 100) / 2 - 24, arrowY, 0);
			g.setClip((GameData.screenWidth + 100) / 2, arrowY, 24, 29);
			g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, (GameData.screenWidth + 100) / 2, arrowY, 0);
		} else if(movingRight) {
			g.setClip((GameData.screenWidth - 100) / 2 - 24, arrowY, 24, 29);
			g.drawImage(arrowImage, (GameData.screenWidth - 100) / 2 - 48, arrowY, 0);
			g.setClip((GameData.screenWidth + 100) / 2, arrowY, 24, 29);
			g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, (GameData.screenWidth + 100) / 2 - 24, arrowY, 0);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		} else {
			g.setClip((GameData.screenWidth - 100) / 2 - 24, arrowY, 24, 29);
			g.drawImage(arrowImage, (GameData.screenWidth - 100) / 2 - 48, arrowY, 0);
			g.setClip((GameData.screenWidth + 100) / 2, arrowY, 24, 29);
			g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, (GameData.screenWidth + 100) / 2, arrowY, 0);
		}

		int offsetY = 0;
		// Sub-screens 8 to 12 map to the same label as the item that opened them, so that label
		// stays visible behind their dialogs.
		switch(state) {
		case 2: 
			offsetY = 0;
			break;
		case 3:
		case 8:
			offsetY = itemHeight;
			break;
		case 4:
		case 9: 
			offsetY = itemHeight << 1; // *2
			break;
		case 5:
		case 10:
			offsetY = itemHeight * 3; // *3
			break;
		case 6:
		case 11: 
			offsetY = itemHeight << 2; // *4
			break;
		case 7:
		case 12:
			offsetY = itemHeight * 5; // *5
			break;
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
		// The clip is one item tall, and the strip is drawn shifted up by offsetY; e.g. with 20-px
		// items, state 4 shifts by 40 and shows the third label.
		g.setClip((GameData.screenWidth - 100) / 2, GameData.screenHeight + 6, 100, menuImage.getHeight() / 6);
		g.drawImage(menuImage, (GameData.screenWidth - 100) / 2, GameData.screenHeight + 6 - offsetY, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.translate(0, 38);
	}

	/**
	 * Releases the menu images and animations; the null checks let a second call do nothing.
	 */
	public final void stop()
	{ 
		menuImage = null;
		arrowImage = null;
		if(bgSprite != null) {
			bgSprite.release();
			bgSprite = null;
		}

		if(ymrSprite != null) {
			ymrSprite.release();
			ymrSprite = null;
		}

		gridA = null;
		gridB = null;
		intBufA = null;
		intBufB = null;
	}

}
