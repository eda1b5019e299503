/*
 * Owns every sub-screen and switches among them by numbered states in changeState. Each frame,
 * paintScreen draws the current screen under shared layers: animated letterbox bars, a dialog,
 * talk, choice or credits box, queued timed messages, screen shake, a colour flash, a loading bar
 * and transitions. Each paintScreen call advances those animations by one frame. update takes keys
 * for whichever text box is open, runs scripts only when nothing modal is shown, and then updates
 * the current screen. Public static fields let outside code start a shake, flash, load or banner,
 * and setCanvasHost must run before exitGame or repaintNow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {

   /**
    * Assigned as the constructor's last step, so code run by the sub-screen constructors or by the
    * first changeState cannot reach this object through it yet.
    */
   public static GameScreen instance;

   public PlayScene mapScreen;

   public SynthesisScreen synthesisScreen;

   public ScriptRunner scriptRunner;

   private Config optionsScreen;

   public MainMenu titleScreen;

   public GameMenu gameMenu;

   public SaveManager saveManager;

   public ShopScreen shopScreen;

   public Context cutsceneScreen;

   public ScreenEffect music;

   /**
    * Drawn at the top edge of the dialog bar while a dialog is open; update releases and clears it
    * when that dialog closes.
    */
   public static CachedAnimation bannerSprite;

   /**
    * 1 anchors the banner at the right screen edge and 0 at the left; any other value draws no
    * banner.
    */
   public static int bannerAlign;

   private Screen currentScreen;

   /**
    * Remembered by changeState so the old screen can be stopped after the switch; together with
    * previousStateId it lets returnToPreviousState go back one step.
    */
   private Screen previousScreen;

   /**
    * Edges the letterbox bars move toward; the four fields starting at leftWidth are the edges
    * drawn now, each moved one pixel per frame by drawLetterbox.
    */
   public int targetLeftWidth;

   public int targetTopHeight;

   public int targetRightX = GameData.screenWidth;

   public int targetBottomY = GameData.screenHeight;

   public int leftWidth;

   public int topHeight;

   public int rightX = GameData.screenWidth;

   public int bottomY = GameData.screenHeight;

   /**
    * Frames of shake left; any positive value makes paintScreen shift the whole frame and count
    * this down by one.
    */
   public static int shakeFrames;

   /**
    * 1 adds a horizontal swing to the vertical jitter; any other value shakes vertically only.
    */
   public static byte shakeMode;

   /**
    * Vertical shake offset, changed by 2 each frame and kept from one shake to the next.
    */
   private int shakeAmount;

   private int shakeOffsetX;

   private boolean shakeExpanding = true;

   private boolean shakeFlip = true;

   public static int flashFrames;

   public static int flashColor;

   /**
    * Below 100, the loading screen replaces every other drawing; each frame adds 2, so a load
    * started from 0 lasts 50 frames.
    */
   public static int loadProgress = 100;

   public static int loadingTick;

   private Image[] loadingImages = new Image[2];

   private int loadingImageWidth = 0;

   private int loadingImageHeight = 0;

   private int loadingY = 20;

   private int previousStateId;

   public int stateId;

   /**
    * When set, the current screen is not painted, but the overlays still are.
    */
   private boolean hideCurrentScreen;

   /**
    * One rectangle per tile for transition 3: x and y hold the tile's position, while width and
    * height hold its horizontal and vertical speed.
    */
   private Rect[][] tiles;

   private Image tileImage;

   private int tileSize = 24;

   private boolean transitioning;

   /**
    * Side length of each black square in transition 0, shrinking from 40.
    */
   private int circleRadius;

   /**
    * Degrees covered by each of the five black slices in transitions 1 and 100.
    */
   private int arcSweep;

   private int transitionType;

   private static int labelOffset = 5;

   /**
    * Three text lines plus labelOffset above and below; with a 16-pixel font this gives 58 pixels.
    */
   private static int bottomBarHeight = GameData.fontHeight * 3 + (labelOffset << 1);

   public static int textX = 25;

   /**
    * Pixels the credits move per scroll; update sets it to 2 on every credits frame without a
    * soft-right press.
    */
   private int scrollStep = 1;

   private int scrollTick;

   /**
    * The credits scroll once every this many frames.
    */
   private int scrollDivider = 2;

   public CachedAnimation creditsBanner;

   private int extraCounter = 0;

   /**
    * Index of the first dialog line on the current page.
    */
   private int firstLine;

   /**
    * Lines per dialog page; drawMenuList sets it to the prompt's line count while drawing and then
    * restores 3, which update's paging relies on.
    */
   private static int linesPerPage = 3;

   /**
    * Characters of the current page revealed so far; each typewriter draw adds one, and turning a
    * page resets it to 0.
    */
   public static int charsShown;

   private RenderTarget canvasHost;

   /**
    * While true, update does nothing, though paintScreen still draws.
    */
   private boolean paused;

   public final void handleKey(int key) {
      super.handleKey(key);
   }

   public final void paintScreen(Graphics g) {
      g.setFont(GameData.smallFont);
      g.setColor(-16777216);
      g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
      // Starting from 0, the vertical offset runs -2, 0, 2, 0, -2 in other modes, while mode 1
      // bounces it between -2 and 0 and flips the side each time it reaches -2.
      if (shakeFrames > 0) {
         --shakeFrames;
         if(shakeExpanding) {
            shakeAmount -= 2;
            if(shakeAmount < 0) {
               shakeExpanding = false;
               shakeFlip = !shakeFlip;
            }
         } else {
            shakeAmount += 2;
            if(shakeMode == 1) {
               if(shakeAmount >= 0) {
                  shakeExpanding = true;
               }
            } else if(shakeAmount > 0) {
               shakeExpanding = true;
            }
         }

         // From rest, the mode 1 horizontal offset goes -2, 0, 2, 0, giving a side-to-side swing;
         // in other modes it keeps its last value.
         if(shakeMode == 1) {
            if(shakeFlip) {
               shakeOffsetX = shakeExpanding?shakeAmount:-shakeAmount;
            } else {
               shakeOffsetX = shakeExpanding?-shakeAmount:shakeAmount;
            }
         }

         // The translation applies to everything drawn later in this call, so every overlay shakes
         // with the screen.
         g.translate(shakeOffsetX, shakeAmount);
      }

      // While loading, the early return below skips the current screen, the text boxes, messages,
      // flash and transitions.
      if (loadProgress < 100) {
         g.setColor(0);
         g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
         loadProgress += 2;
         if (loadProgress >= 100) {
            loadProgress = 100;
         }

         // The first loading frame only loads the two images, so the bar appears from the next
         // frame on.
         if (loadingImages[0] == null) {
            loadingImages[0] = Util.loadImage("/loading2.png");
            loadingImages[1] = Util.loadImage("/loading1.png");
            loadingImageWidth = loadingImages[0].getWidth();
            loadingImageHeight = loadingImages[0].getHeight();
         } else {
            int barY = loadingY;

            g.drawImage(loadingImages[0], GameData.screenWidth >> 1, barY, Graphics.TOP | Graphics.HCENTER);

            // reveal the filled bar in proportion to the progress
            g.setClip((GameData.screenWidth - loadingImageWidth) / 2, barY, loadProgress * loadingImageWidth / 100, loadingImageHeight);

            // The left edge matches where the HCENTER anchor placed the empty bar, so the filled
            // image lines up over it; a 200-pixel bar at 50% shows 100 pixels.
            g.drawImage(loadingImages[1], (GameData.screenWidth - loadingImageWidth) / 2, barY, 0);

            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
         }

         g.setColor(-256);
         Draw.drawText(g, "Loading" + loadProgress + "%", GameData.screenWidth >> 1, GameData.screenHeight - 20, Graphics.BASELINE | Graphics.HCENTER);

         // Reaching 100 frees both images, so the next load reads them again.
         if (loadProgress == 100) {
            loadingTick = 0;
            loadingImages[0] = null;
            loadingImages[1] = null;
         }

         return;
      }

      if (!hideCurrentScreen) {
         currentScreen.paint(g);
      }

      // Bars are drawn over the current screen but under the text boxes, so a dialog stays visible
      // inside a letterboxed view.
      drawLetterbox(g);

      // At most one of the dialog, talk, choice and credits boxes is drawn per frame, with
      // priority in that order.
      if (GameData.dialogShown) {
         int barY = GameData.screenHeight - bottomBarHeight;
         Draw.drawPanel(g, Draw.panelLight, Draw.panelDark, 0, barY, GameData.screenWidth, bottomBarHeight, 3740945);
         drawTypewriterText(g, textX, barY + labelOffset);
         if (bannerSprite != null) {
            if (bannerAlign == 1) {
               bannerSprite.draw(g, GameData.screenWidth, GameData.screenHeight - bottomBarHeight);
            } else if (bannerAlign == 0) {
               bannerSprite.draw(g, 0, GameData.screenHeight - bottomBarHeight);
            }
         }
      } else if (GameData.isTalking) {
            Draw.drawPanel(g, Draw.panelLight, Draw.panelDark, 0, GameData.screenHeight - bottomBarHeight, GameData.screenWidth, bottomBarHeight, 3740945);
            drawTypewriterText(g, textX, GameData.screenHeight - bottomBarHeight + labelOffset);
            // The talk box adds two labels in the bar's bottom corners, inset by textX
            // horizontally and labelOffset vertically.
            Draw.drawText(g, GameData.talkLeftText, textX, GameData.screenHeight - labelOffset, Graphics.BOTTOM | Graphics.LEFT);
            Draw.drawText(g, GameData.talkRightText, GameData.screenWidth - textX, GameData.screenHeight - labelOffset, Graphics.BOTTOM | Graphics.RIGHT);
      } else if (GameData.choiceShown) {
            drawMenuList(g);
      } else if (GameData.creditsShown) {
            // Credits blank the whole frame first, hiding the current screen beneath them.
            g.setColor(-16777216);
            g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            drawCredits(g);
      }

      // Overlay widgets show only on the play scene, and only while its level accepts input and
      // its state is not 1.
      if (this.currentScreen instanceof PlayScene && !this.mapScreen.level.inputLocked && PlayScene.state != 1) {
         for (int index = 0; index < GameData.overlays.size(); ++index) {
            Widget widget = (Widget) GameData.overlays.elementAt(index);
            widget.draw(g, 0, 0);
         }
      }

      // A message taken from the queue is first drawn on the next frame. Once its displayTime in
      // milliseconds has passed, the next message replaces it; if the queue is empty, messageShown
      // is cleared instead.
      if (!GameData.messageShown) {
         if (GameData.messageQueue.size() > 0) {
            showNextMessage();
         }
      } else if (System.currentTimeMillis() - GameData.messageStartTime > GameData.messageDuration) {
         showNextMessage();
      } else {
         GameData.currentMessage.draw(g);
      }

      // Even counts fill with flashColor and odd counts with white, so flashFrames = 4 gives
      // colour, white, colour, white, and then the flash stops.
      if (flashFrames > 0) {
         if (flashFrames % 2 == 0) {
            g.setColor(flashColor);
         } else {
            g.setColor(-1);
         }

         g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
         --flashFrames;
      }

      // The transition is painted last, over every other layer.
      if (this.transitioning) {
         this.drawTransition(g);
      }
   }

   // moves each bar edge one pixel toward its target, then fills the black bars
   private void drawLetterbox(Graphics graphics) {
      if (leftWidth < targetLeftWidth) {
         leftWidth += 1;
      } else if (leftWidth > targetLeftWidth) {
         leftWidth -= 1;
      }

      if (rightX > targetRightX) {
         rightX -= 1;
      } else if (rightX < targetRightX) {
         rightX += 1;
      }

      if (topHeight < targetTopHeight) {
         topHeight += 1;
      } else if (topHeight > targetTopHeight) {
         topHeight -= 1;
      }

      if (bottomY > targetBottomY) {
         bottomY -= 1;
      } else if (bottomY < targetBottomY) {
         bottomY += 1;
      }

      graphics.setColor(-16777216);
      if (topHeight > 0) {
         graphics.fillRect(0, 0, GameData.screenWidth, topHeight);
      }

      if (GameData.screenHeight - bottomY > 0) {
         graphics.fillRect(0, bottomY, GameData.screenWidth, GameData.screenHeight - bottomY);
      }

      // The side bars span only the height between the top and bottom bars. A target left width of
      // 20, starting from 0, is reached after 20 frames.
      if (bottomY - topHeight > 0) {
         graphics.fillRect(0, topHeight, leftWidth, bottomY - topHeight);
      }

      if (bottomY - topHeight > 0 && GameData.screenWidth - rightX > 0) {
         graphics.fillRect(rightX, topHeight, GameData.screenWidth - rightX, bottomY - topHeight);
      }
   }

   /**
    * Switches to the screen for state and decides three things per state: whether the old screen
    * is stopped, whether the new one is started, and whether music restarts. The title state
    * switches fully. Shop, game menu, options and synthesis run over the old screen, which is not
    * stopped, and start no new music. An id with no case keeps the current screen, which is
    * stopped and then started again. Passing -1 as transition means no effect. Music starts only
    * when sound is on, and key state is cleared so the press that caused the change does not reach
    * the new screen.
    */
   public final void changeState(int state, int transition) {
      this.previousStateId = this.stateId;
      this.previousScreen = this.currentScreen;
      this.stateId = state;
      boolean runEffect = true;
      boolean stopPrevious = true;
      boolean startCurrent = true;
      switch(state) {
      case 1:
         this.currentScreen = this.titleScreen;
         break;
      // Returning to the map from the map itself, or from a cutscene that did not load a new map,
      // resumes the map without stopping or starting anything; coming from the map itself also
      // resets PlayScene.state to 0.
      case 2:
         this.currentScreen = this.mapScreen;
         if (this.previousScreen.equals(this.mapScreen)) {
            PlayScene.state = 0;
         }
         if (!this.previousScreen.equals(this.mapScreen) && (!this.previousScreen.equals(this.cutsceneScreen) || this.cutsceneScreen.newMap)) {
            break;
         }
         stopPrevious = false;
         startCurrent = false;
         break;
      case 5:
         this.currentScreen = this.shopScreen;
         runEffect = false;
         startCurrent = true;
         stopPrevious = false;
         break;
      case 6:
         this.currentScreen = this.gameMenu;
         runEffect = false;
         stopPrevious = false;
         break;
      // A cutscene that loads a new map switches fully; otherwise it runs over the old screen
      // without new music.
      case 7:
         this.currentScreen = this.cutsceneScreen;
         if (!this.cutsceneScreen.newMap) {
            runEffect = false;
            stopPrevious = false;
         }
         break;
      case 9:
         this.currentScreen = this.optionsScreen;
         runEffect = false;
         stopPrevious = false;
         break;
      case 10:
         this.currentScreen = this.synthesisScreen;
         runEffect = false;
         startCurrent = true;
         stopPrevious = false;
         break;
      default:
         break;
      }

      // The old screen is stopped before the new one starts.
      if (this.previousScreen != null && stopPrevious) {
         this.previousScreen.stop();
      }

      if (this.currentScreen != null && startCurrent) {
         this.currentScreen.start();
      }

      // By this point currentScreen has already switched, so the snapshot that transition 3 takes
      // shows the new screen.
      if (transition != -1) {
         this.setupTransition(transition);
         this.startTransition();
      }

      if (runEffect && GameData.soundOn) {
         this.startMusic();
      }
      clearKeyState();
   }

   // Sets up screen transition effect `transition` (0 squares, 1 and 100 arcs, 3 falling tiles); also script command 45
   public final void setupTransition(int transition) {
      this.transitionType = transition;
      switch(transition) {
      case 0:
         this.circleRadius = 40;
         break;
      case 1:
         this.arcSweep = 72;
         break;
      case 3:
         // split a snapshot of the current frame into tiles that fall apart
         this.tiles = new Rect[GameData.screenWidth / this.tileSize][GameData.screenHeight / this.tileSize];

         // Only whole tiles are used, so a 240x320 screen gives 10 by 13 tiles and leaves an
         // 8-pixel strip at the bottom untiled. Each speed is nextNonNegative() % 10 - 5, which
         // falls in -5..4 whenever that value is non-negative.
         for (int col = 0; col < this.tiles.length; ++col) {
            for (int row = 0; row < this.tiles[col].length; ++row) {
               this.tiles[col][row] = new Rect();
               this.tiles[col][row].x = this.tileSize * col;
               this.tiles[col][row].y = this.tileSize * row;
               this.tiles[col][row].width = Util.nextNonNegative() % 10 - 5;
               this.tiles[col][row].height = Util.nextNonNegative() % 10 - 5;
            }
         }

         // Painting into the image runs a full paintScreen, which also advances the shake,
         // letterbox, typewriter and flash counters by one frame.
         this.tileImage = Image.createImage(GameData.screenWidth, GameData.screenHeight);
         this.paintScreen(this.tileImage.getGraphics());
         break;
      case 100:
         this.arcSweep = 0;
         break;
      default:
         break;
      }
   }

   public final void startTransition() {
      this.transitioning = true;
   }

   /**
    * Goes back to the state held before the last changeState; a second call returns to the state
    * the first call left, so repeated calls toggle between two states.
    */
   public final void returnToPreviousState(int transition) {
      this.changeState(this.previousStateId, transition);
   }

   /**
    * Turns sound off, then ends and releases any running effect; changeState starts no music while
    * soundOn stays false.
    */
   public final void stopMusic() {
      GameData.soundOn = false;
      if (this.music != null) {
         this.music.finish();
         this.music.dispose();
         this.music = null;
      }
   }

   public final void setHideCurrentScreen(boolean hideCurrentScreen) {
      this.hideCurrentScreen = hideCurrentScreen;
   }

   /**
    * Turns sound on, ends any running effect and starts a new one chosen by stateId; if create
    * returns null, nothing plays.
    */
   public final void startMusic() {
      GameData.soundOn = true;
      if (this.music != null) {
         this.music.finish();
         this.music.dispose();
         this.music = null;
      }

      this.music = ScreenEffect.create(this, this.stateId);
      if (this.music != null) {
         this.music.start();
      }
   }

   private void drawTransition(Graphics graphics) {
      switch(this.transitionType) {
      // Draws one black square per 40-pixel cell, centred by (40 - size) >> 1, so a size-20 square
      // sits 10 pixels in. The extra row and column cover partial cells. The size shrinks by 2 per
      // frame, so the screen opens over 20 frames.
      case 0:
         if (this.circleRadius > 0) {
            this.circleRadius -= 2;
         } else {
            this.transitioning = false;
         }

         graphics.setColor(-16777216);

         for (int col = 0; col < GameData.screenWidth / 40 + 1; ++col) {
            for (int row = 0; row < GameData.screenHeight / 40 + 1; ++row) {
               graphics.fillRect(col * 40 + (40 - this.circleRadius >> 1), row * 40 + (40 - this.circleRadius >> 1), this.circleRadius, this.circleRadius);
            }
         }

         return;
      // Draws five slices of a 640-pixel circle centred on the screen; on a 240-wide screen its
      // left edge is at -200. Each slice keeps its end fixed at 162 + 72k and loses 3 degrees at
      // its start per frame, so a full black disc opens over 24 frames.
      case 1: {
         if (this.arcSweep > 0) {
            this.arcSweep -= 3;
         } else {
            this.transitioning = false;
         }

         graphics.setColor(-16777216);
         int left = GameData.screenWidth - 640 >> 1;
         int top = GameData.screenHeight - 640 >> 1;

         for (int slice = 0; slice < 5; ++slice) {
            graphics.fillArc(left, top, 640, 640, 162 - this.arcSweep + slice * 72, this.arcSweep);
         }

         return;
      }
      // Each tile is clipped to its current square, and the snapshot is drawn shifted by how far
      // the tile has moved, so the tile carries its original pixels. The tile then moves by its
      // speeds, and its vertical speed grows by 1 each frame, so a tile starting at -5 rises 15
      // pixels before falling.
      case 3: {
         int topY = Integer.MAX_VALUE;

         for (int col = 0; col < this.tiles.length; ++col) {
            for (int row = 0; row < this.tiles[col].length; ++row) {
               Rect tile = this.tiles[col][row];
               graphics.setClip(tile.x, tile.y, this.tileSize, this.tileSize);
               graphics.drawImage(this.tileImage, this.tiles[col][row].x - this.tileSize * col, this.tiles[col][row].y - this.tileSize * row, Graphics.TOP | Graphics.LEFT);
               tile.x += tile.width;
               tile.y += tile.height;
               tile.height++;
               topY = Math.min(tile.y, topY);
            }
         }

         // done once every tile has fallen below the screen
         if (topY > GameData.screenHeight) {
            this.transitioning = false;
            this.tileImage = null;

            for (int col = 0; col < this.tiles.length; ++col) {
               for (int row = 0; row < this.tiles[col].length; ++row) {
                  this.tiles[col][row] = null;
               }
            }
         }
         break;
      }
      // The reverse of type 1: each slice's start stays fixed at 90 + 72k and the slice grows 3
      // degrees per frame until the five together cover the whole disc.
      case 100: {
         if (this.arcSweep < 72) {
            this.arcSweep += 3;
         } else {
            this.transitioning = false;
         }

         graphics.setColor(-16777216);
         int left = GameData.screenWidth - 640 >> 1;
         int top = GameData.screenHeight - 640 >> 1;

         for (int slice = 0; slice < 5; ++slice) {
            graphics.fillArc(left, top, 640, 640, 90 + slice * 72, this.arcSweep);
         }
         return;
      }
      default:
         break;
      }

   }

   /**
    * Takes the oldest queued message, makes it current and starts its timer; with an empty queue
    * it only clears messageShown. paintScreen calls it when a message times out, and
    * updateCurrentScreen calls it when a modal message is dismissed.
    */
   public static void showNextMessage() {
      if (GameData.messageQueue.size() != 0) {
         GameData.messageShown = true;
         ColoredTextBox message = (ColoredTextBox)GameData.messageQueue.elementAt(0);
         GameData.currentMessage = message;
         GameData.messageDuration = message.displayTime;
         GameData.messageQueue.removeElement(message);
         GameData.messageStartTime = System.currentTimeMillis();
         return;
      }
      GameData.messageShown = false;
   }

   private void drawMenuList(Graphics graphics) {
      // Height counts the prompt lines, the options and one spare line, so 2 lines and 3 options
      // with a 16-pixel font give 96 pixels. The box is centred vertically, starts one eighth of
      // the way across and is three quarters of the screen wide.
      int boxHeight = (GameData.dialogLines.length + GameData.choiceOptions.length + 1) * GameData.fontHeight;
      Draw.drawPanel(graphics, Draw.panelLight, Draw.panelDark, GameData.screenWidth >> 3, GameData.screenHeight - boxHeight >> 1, (GameData.screenWidth >> 2) * 3, boxHeight, 3740945);
      // This shows every prompt line as a single page; restoring 3 afterwards keeps dialog paging
      // in update unaffected.
      linesPerPage = GameData.dialogLines.length;
      this.drawTypewriterText(graphics, (GameData.screenWidth >> 3) + textX, (GameData.screenHeight - boxHeight >> 1) + labelOffset);
      linesPerPage = 3;

      // The option whose index equals the selection script variable is drawn red and the rest
      // white; options start half a line below the box top, under the prompt lines.
      for (int index = 0; index < GameData.choiceOptions.length; ++index) {
         if (GameLoader.getCachedByName(TriggerNames.TRIGGER_NAMES[2]).getValue() == index) {
            graphics.setColor(-65536);
         } else {
            graphics.setColor(-1);
         }

         Draw.drawText(graphics, GameData.choiceOptions[index], GameData.screenWidth >> 2, (GameData.screenHeight - boxHeight >> 1) + GameData.fontHeight / 2 + (GameData.dialogLines.length + index) * GameData.fontHeight, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Lines are drawn only when their top lies strictly inside the screen. The banner moves up one
    * pixel per frame around the screen centre. The credits end once the bottom of the last line
    * passes above the top edge.
    */
   private void drawCredits(Graphics graphics) {
      graphics.setColor(-1);

      for (int line = 0; line < GameData.dialogLines.length; ++line) {
         if (GameData.creditsY + line * graphics.getFont().getHeight() > 0 && GameData.creditsY + line * graphics.getFont().getHeight() < GameData.screenHeight) {
            Draw.drawText(graphics, GameData.dialogLines[line], GameData.creditsX, GameData.creditsY + line * graphics.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
         }
      }

      if (this.creditsBanner != null) {
         this.creditsBanner.advance(0, -1);
         this.creditsBanner.draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      }

      // With divider 2 the text moves every second frame, so step 1 gives half a pixel per frame
      // on average and step 2 gives one pixel.
      this.scrollTick = (this.scrollTick + 1) % this.scrollDivider;
      if (this.scrollTick == 0) {
         GameData.creditsY -= this.scrollStep;
      }

      if (GameData.creditsY + GameData.dialogLines.length * graphics.getFont().getHeight() < 0) {
         this.stopCredits();
      }

      graphics.setColor(-1);
      // The skip label sits in the bottom-right corner; update ends the credits on a soft-right
      // press.
      Draw.drawText(graphics, "Bỏ qua", GameData.screenWidth, GameData.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
   }

   private void stopCredits() {
      GameData.creditsShown = false;
      if (this.creditsBanner != null) {
         this.creditsBanner.release();
         this.creditsBanner = null;
      }

   }

   // draws the current page one more character per frame, switching colour at the marked offsets
   private void drawTypewriterText(Graphics graphics, int x, int y) {
      ++charsShown;
      graphics.setColor(-1);
      int drawX = x;
      int drawY = y;
      int lineHeight = graphics.getFont().getHeight();
      int offset = 0;
      int drawn = 0;

      // Summing the lengths of earlier lines gives offset, the text position of the page's first
      // character, which is what the marker offsets are compared against.
      for (int line = 0; line < this.firstLine; ++line) {
         offset += GameData.dialogLines[line].length();
      }

      // The starting colour belongs to the last marker at or before offset. The search finds the
      // first marker beyond offset and uses the one before it, so it expects ascending offsets
      // that begin no later than the page. With markers {0, 10}, a page starting at 4 uses colour
      // 0 and one starting at 12 uses colour 1.
      if (offset <= GameData.markerOffsets[GameData.markerOffsets.length - 1]) {
         for (int mark = 0; mark < GameData.markerOffsets.length; ++mark) {
            if (offset < GameData.markerOffsets[mark]) {
               graphics.setColor(GameData.markerColors[mark - 1]);
               break;
            }
         }
      } else {
         graphics.setColor(GameData.markerColors[GameData.markerOffsets.length - 1]);
      }

      // Draws at most linesPerPage lines and returns after charsShown characters; with lines
      // "Hello" and "World" and charsShown 7, it draws "Hello" and "Wo".
      for (int line = this.firstLine; line < GameData.dialogLines.length && line < this.firstLine + linesPerPage; ++line) {
         for (int column = 0; column < GameData.dialogLines[line].length(); ++column) {
            for (int mark = 0; mark < GameData.markerOffsets.length; ++mark) {
               // A marker reached mid-page switches the colour from that character on.
               if (offset == GameData.markerOffsets[mark]) {
                  graphics.setColor(GameData.markerColors[mark]);
                  break;
               }
            }

            char character = GameData.dialogLines[line].charAt(column);
            graphics.drawChar(character, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += graphics.getFont().charWidth(character);
            ++offset;
            ++drawn;
            if (drawn == charsShown) {
               return;
            }
         }

         drawX = x;
         drawY += lineHeight;
      }

   }

   public final void update() {
      if (this.paused) {
         return;
      } else {
         if (GameData.dialogShown || GameData.choiceShown || GameData.creditsShown) {
            if (GameData.dialogShown) {
               // Fire first completes the page; the next press turns the page or closes the
               // dialog. With 7 lines at 3 per page, pages start at 0, 3 and 6, and the press
               // after the page at 6 closes the dialog because 6 + 3 >= 7.
               if (GameData.isFirePressed()) {
                  int pageLength = 0; // the page's linesPerPage lines, as drawTypewriterText draws them
                  for (int line = this.firstLine; line < GameData.dialogLines.length && line < this.firstLine + linesPerPage; ++line) {
                     pageLength += GameData.dialogLines[line].length();
                  }

                  if (charsShown < pageLength) {
                     charsShown = pageLength;
                  } else if (this.firstLine + linesPerPage >= GameData.dialogLines.length) {
                     this.firstLine = 0;
                     if (bannerSprite != null) {
                        bannerSprite.release();
                        bannerSprite = null;
                     }

                     GameData.dialogShown = false;
                  } else {
                     charsShown = 0;
                     this.firstLine += linesPerPage;
                  }
               }
            } else if (GameData.creditsShown) {
               if (GameData.isSoftRightPressed()) {
                  this.stopCredits();
               } else {
                  this.scrollStep = 2;
               }
            } else if (GameData.choiceShown) {
               // Up and down wrap around: with 3 options, up from 0 gives (0 + 3 - 1) % 3 = 2, and
               // down from 2 gives 0. Fire closes the box and leaves the choice in the script
               // variable.
               ScriptVariable selection = GameLoader.getCachedByName(TriggerNames.TRIGGER_NAMES[2]);
               if (GameData.isUpPressed()) {
                  selection.set((selection.getValue() + GameData.choiceOptions.length - 1) % GameData.choiceOptions.length);
               } else if (GameData.isDownPressed()) {
                  selection.set((selection.getValue() + GameData.choiceOptions.length + 1) % GameData.choiceOptions.length);
               } else if (GameData.isFirePressed()) {
                  GameData.choiceShown = false;
               }
            }

            // Clearing keys here stops the same press from reaching the current screen, which is
            // still updated below.
            clearKeyState();
         } else if (!GameData.messageShown || !GameData.currentMessage.modal) {
            this.scriptRunner.updateScripts();
         }

         this.updateCurrentScreen();
      }
   }

   /**
    * Does nothing while loading or during a transition. A modal message holds the screen still
    * until fire or the left soft key moves to the next message, and keys are cleared so that press
    * is used once.
    */
   public final void updateCurrentScreen() {
      if (loadProgress >= 100 && !this.transitioning) {
         if (GameData.messageShown && GameData.currentMessage.modal) {
            if (GameData.isFirePressed() || GameData.isSoftLeftPressed()) {
               showNextMessage();
               clearKeyState();
            }

         } else {
            if (!this.transitioning) {
               this.currentScreen.update();
            }
         }
      }
   }

   public final void exitGame() {
      this.canvasHost.exitApp();
   }

   public final void setCanvasHost(RenderTarget canvasHost) {
      this.canvasHost = canvasHost;
   }

   public final void repaintNow() {
      // Asks the host to repaint and then services the request through the same host.
      this.canvasHost.repaint();
      this.canvasHost.serviceRepaints();
   }

   public final void pauseGame() {
      this.paused = true;
   }

   public final void resumeGame() {
      this.paused = false;
   }

   /**
    * Builds each sub-screen with a reference back to this object, loads settings through Config,
    * then enters state 1, the title screen, with no transition.
    */
   public GameScreen() {
      this.titleScreen = new MainMenu(this);
      this.mapScreen = new PlayScene(this);
      this.saveManager = new SaveManager(this);
      this.shopScreen = new ShopScreen(this);
      this.synthesisScreen = new SynthesisScreen(this);
      this.cutsceneScreen = new Context(this);
      this.optionsScreen = new Config(this);
      this.scriptRunner = new ScriptRunner(this);
      Config.load();
      this.changeState(1, -1);
      instance = this;
   }
}
