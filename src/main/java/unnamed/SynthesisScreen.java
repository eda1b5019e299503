/*
 * Runs an equipment synthesis menu as a state machine driven by update and paint: a two-tab start
 * menu (state 0), a paged two-column grid where the player places one equipment item, one base
 * material and optionally a catalyst (state 1), a confirmation (2), an animated synthesis roll
 * (3), and message states for success, failure, an unmatched pair and too little gold (4 to 7).
 * setState swaps in the layout regions of the matching animation frame and resets per-state data,
 * update reads keys and moves between states, and paint draws the owner's map behind the current
 * frame. The three chosen slots are indices into the items Vector, which is rebuilt only on
 * entering state 1, so those indices stay valid through confirmation and synthesis. start must run
 * before setState, since every state reads frames from the animation it creates, and stop releases
 * it again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SynthesisScreen implements Screen {
	/**
	 * Current step of the menu, 0 to 7; only setState changes it, and both update and paint switch
	 * on it.
	 */
	private int state;
    /**
     * layouts holds the regions of the frame for the current state, with coordinates relative to
     * the screen centre; popupLayout holds frame 10's regions, whose first entry bounds the amount
     * and message popups.
     */
    private HitBox[] layouts, popupLayout;
    /**
     * Highlighted tab in state 0, wrapping between 0 and tabLabels.length - 1.
     */
    private int selectedTab;
    private final String[] tabLabels;
    /**
     * cursor is an index into items, not a grid slot; page is the group of eight items on screen,
     * so item j sits in slot j % 8 of its page.
     */
    private int cursor, page;
    /**
     * Held recipe equipment followed by held materials; the three slot fields below index into it.
     */
    private Vector items;
    private Image selectImage;
    /**
     * Indices into items of the chosen equipment, base material and catalyst, -1 when empty;
     * amount is how many catalyst units will be used and added to the roll.
     */
    private int firstSlot, secondSlot, thirdSlot, amount;
    /**
     * True while the catalyst amount popup is open; update then handles keys only for the popup.
     */
    private boolean adjusting;
    /**
     * Gold price of the matched recipe, set on confirmation in state 2 and charged when the roll
     * finishes.
     */
    private int cost;
    /**
     * Cycles 0 to 4 while the popup is open and shifts both popup arrows inward by that many
     * pixels.
     */
    private int animFrame;
    /**
     * Animation that supplies every layout frame and also plays the synthesis effect in state 3;
     * created in start and released in stop.
     */
    private CachedAnimation uiLayer;
    /**
     * Counts updates after the roll so the result stays visible for 50 updates before the message
     * state.
     */
    private int waitTimer;
    /**
     * Set once the roll has been applied in state 3, so items and gold are charged a single time.
     */
    private boolean synthDone;
    /**
     * Outcome of the last roll; it also makes drawSelectedItems show the result icon.
     */
    private boolean success;
    /**
     * Icon column of the made equipment in the shared icon strip.
     */
    private int resultFrame;
    /**
     * Description lines scrolled in the text box; null draws nothing.
     */
    private String[] wrappedText;
    /**
     * Pixels the text has moved up, two per paint.
     */
    private int scrollOffset;
    /**
     * Number of wrapped lines, used to know when the last line has left the box.
     */
    private int lineCount;
    /**
     * Owner whose map is painted as the backdrop and whose returnToPreviousState closes this menu.
     */
    private GameScreen gameCanvas;
    
    
    /**
     * Only sets starting values; layouts stay null until start and then setState have run, so
     * paint dereferences nothing valid before that.
     */
    public SynthesisScreen(GameScreen owner) {
        this.firstSlot = -1;
        this.secondSlot = -1;
        this.thirdSlot = -1;
        this.amount = 0;
        this.adjusting = false;
        this.cost = 0;
        this.synthDone = false;
        this.success = false;
        this.items = new Vector();
        this.scrollOffset = 0;
        this.lineCount = 0;
        // Index 0 opens the grid and index 1 leaves the menu, as handled in update state 0.
        this.tabLabels = new String[] { "T\u1ed5ng h\u1ee3p", "C\u00f2n l\u1ea1i" };
        this.gameCanvas = owner;
    }
    
    /**
     * Switches to newState and loads that state's layout regions from uiLayer, which must already
     * exist. Clearing wrappedText first means states 2 to 5 and 7 open with an empty text box
     * unless a later step sets it.
     */
    public final void setState(final int newState) {
        this.state = newState;
        this.wrappedText = null;
        this.layouts = null;
        switch (newState) {
            case 0: {
                this.selectedTab = 0;
                // Frame 7 holds the tab label regions first, then one highlight position per tab.
                this.layouts = this.uiLayer.getFrameAt(7).getRegions();
                break;
            }
            case 1: {
                if (this.selectImage == null) {
                    // Loaded once and kept until stop.
                    this.selectImage = Util.loadImage("/select.png");
                }
                // Frame 8 is the grid screen shared by states 1 to 7; frame 10 supplies the popup
                // bounds.
                this.layouts = this.uiLayer.getFrameAt(8).getRegions();
                this.popupLayout = this.uiLayer.getFrameAt(10).getRegions();
                this.cursor = 0;
                this.page = 0;
                // Entering the grid always clears the choices, so returning from a result or a
                // cancel starts a new combination.
                this.firstSlot = -1;
                this.secondSlot = -1;
                this.thirdSlot = -1;
                this.amount = 0;
                this.adjusting = false;
                this.success = false;
                this.synthDone = false;
                // stop sets items to null, so re-entering after a stop needs a new Vector.
                if (this.items == null) {
                    this.items = new Vector();
                }
                // Rebuilding here drops items whose counts reached zero after synthesis and keeps
                // slot indices consistent with the new list.
                this.buildItemList();
                // Needs layouts already set, because setDescription wraps to the width of region
                // 0.
                this.refreshDescription();
                break;
            }
            case 2: {
                this.layouts = this.uiLayer.getFrameAt(8).getRegions();
                break;
            }
            case 3: {
                this.layouts = this.uiLayer.getFrameAt(8).getRegions();
                break;
            }
            case 4: {
                this.layouts = this.uiLayer.getFrameAt(8).getRegions();
                break;
            }
            case 5: {
                this.layouts = this.uiLayer.getFrameAt(8).getRegions();
                break;
            }
            case 6: {
                this.layouts = this.uiLayer.getFrameAt(8).getRegions();
                // Set after layouts is assigned, since setDescription reads layouts[0].
                this.setDescription("T\u1ed5ng h\u1ee3p v\u1eadt li\u1ec7u kh\u00f4ng ph\u00f9 h\u1ee3p");
                break;
            }
            case 7: {
                this.layouts = this.uiLayer.getFrameAt(8).getRegions();
                break;
            }
        }
    }
    
    /**
     * Clears items and refills it with held recipe equipment first and held materials after, so
     * equipment always precedes materials in the grid.
     */
    private void buildItemList() {
        if (this.items.size() > 0) {
            this.items.removeAllElements();
        }
        // only equipment that has a recipe is listed
        for (int i = 0; i < GameData.equipment.length; ++i) {
            if (GameData.equipment[i].name.equals("Amber Ji") || GameData.equipment[i].name.equals("Feng-Lei Ji") || GameData.equipment[i].name.equals("Qian Ji Kun") || GameData.equipment[i].name.equals("X\u01b0\u01a1ng \u0111\u1ed9ng v\u1eadt") || GameData.equipment[i].name.equals("Hoa phong lan \u0111\u1ea7u") || GameData.equipment[i].name.equals("D\u00f2ng ch\u1ea3y \u0111\u1ea7u") || GameData.equipment[i].name.equals("Black A") || GameData.equipment[i].name.equals("\u00c1o gi\u00e1p b\u1eb1ng da nh\u1eb9") || GameData.equipment[i].name.equals("Silver Dragon A") || GameData.equipment[i].name.equals("Gi\u00e0y th\u1ee3 s\u0103n") || GameData.equipment[i].name.equals("Jade Gi\u00e0y d\u00e9p") || GameData.equipment[i].name.equals("Dragon gi\u00e0y")) {
                // Zero-count entries are left out, so every listed item has at least one unit.
                if (GameData.equipment[i].getCount() > 0) {
                    this.items.addElement(GameData.equipment[i]);
                }
            }
        }
        // Every held material is listed, whether a base material or a catalyst.
        for (int i = 0; i < GameData.materials.length; ++i) {
            if (GameData.materials[i].getCount() > 0) {
                this.items.addElement(GameData.materials[i]);
            }
        }
    }
    
    /**
     * Converts a region given relative to the screen centre into a clip rectangle in screen
     * coordinates; callers reset the clip to the full screen afterwards.
     */
    private void setClipRect(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setClip(GameData.screenWidth / 2 + x, GameData.screenHeight / 2 + y, w, h);
    }
    
    @Override
	public final void paint(final Graphics g) {
        this.gameCanvas.mapScreen.paint(g);
        switch (this.state) {
            case 0: {
                this.uiLayer.getFrameAt(7).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                // The highlight frame is placed at region selectedTab + tabLabels.length, after
                // the label regions; with two tabs, tab 1 highlights at region 3.
                this.uiLayer.getFrameAt(11).paint(g, GameData.screenWidth / 2 + this.layouts[this.selectedTab + this.tabLabels.length].x, GameData.screenHeight / 2 + this.layouts[this.selectedTab + this.tabLabels.length].y);
                g.setFont(GameData.smallFont);
                for (int i = 0; i < this.tabLabels.length; ++i) {
                    // The selected tab's label uses a different colour from the others.
                    this.drawLabelAt(g, GameData.smallFont, (this.selectedTab == i) ? 2632989 : 9544301, this.tabLabels[i], i);
                }
                break;
            }
            default: {
                this.uiLayer.getFrameAt(8).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                // The title sits in the third region from the end of frame 8's list.
                this.drawLabelAt(g, GameData.smallFont, 9544301, "T\u1ed5ng h\u1ee3p", this.layouts.length - 3);
                // Gold is positioned from the bottom-right corner of region 1.
                ShopScreen.drawNumber(g, GameData.gold, GameData.screenWidth / 2 + this.layouts[1].x + this.layouts[1].width, GameData.screenHeight / 2 + this.layouts[1].y + this.layouts[1].height, 0);
                // Page p shows items 8p to 8p + 7; for example page 1 with 11 items draws indices
                // 8 to 10.
                final int startIdx = this.page << 3;
                final int endIdx = this.page + 1 << 3;
                final int end = (endIdx < this.items.size()) ? endIdx : this.items.size();
                for (int j = startIdx; j < end; ++j) {
                    // Item regions are 2 to 9, and each one's selection box lies eight regions
                    // later at 10 to 17.
                    final int slot = j % 8 + 2;
                    // The icon image is a strip of 21 equal-width icons and an item's value picks
                    // the column; a 420-pixel strip gives 20-pixel icons, and value 3 starts at x
                    // 60.
                    final int w = ShopScreen.iconImage.getWidth() / 21;
                    final int h = ShopScreen.iconImage.getHeight();
                    final int dstX = GameData.screenWidth / 2 + this.layouts[slot].x;
                    final int dstY = GameData.screenHeight / 2 + this.layouts[slot].y;
                    final int srcX = ((BaseItem)this.items.elementAt(j)).value * w;
                    Draw.drawRegion(g, ShopScreen.iconImage, dstX, dstY, srcX, 0, w, h);
                    ShopScreen.drawNumber(g, ((BaseItem)this.items.elementAt(j)).getCount(), dstX + this.layouts[slot].width, dstY + this.layouts[slot].height, 1);
                    final int selX = GameData.screenWidth / 2 + this.layouts[slot + 8].x;
                    final int selY = GameData.screenHeight / 2 + this.layouts[slot + 8].y;
                    // The same marker image is drawn for whichever of the three chosen slots is on
                    // this item.
                    if (this.firstSlot == j) {
                        g.drawImage(this.selectImage, selX, selY, 0);
                    }
                    if (this.secondSlot == j) {
                        g.drawImage(this.selectImage, selX, selY, 0);
                    }
                    if (this.thirdSlot == j) {
                        g.drawImage(this.selectImage, selX, selY, 0);
                    }
                }
                // The cursor box uses the selection regions 10 to 17 for its slot within the page.
                final int cursorSlot = this.cursor % 8 + 8 + 2;
                g.setColor(-983296);
                g.drawRect(GameData.screenWidth / 2 + this.layouts[cursorSlot].x, GameData.screenHeight / 2 + this.layouts[cursorSlot].y, this.layouts[cursorSlot].width, this.layouts[cursorSlot].height);
                // Rows are the item count rounded up to even and halved, since the grid has two
                // columns; 7 items give 4 rows.
                int totalRows = (this.items.size() % 2 == 0) ? this.items.size() : (this.items.size() + 1);
                totalRows >>= 1;
                if (totalRows > 0) {
                    // The slider is one row's share of region 18 and moves down cursor / 2 rows;
                    // with a 40-pixel track, 4 rows and cursor 5, it is 10 pixels tall at offset
                    // 20.
                    final int sliderH = this.layouts[18].height / totalRows;
                    final int sliderX = GameData.screenWidth / 2 + this.layouts[18].x + 1;
                    final int sliderY = GameData.screenHeight / 2 + this.layouts[18].y + this.cursor / 2 * sliderH;
                    this.setClipRect(g, this.layouts[18].x, this.layouts[18].y, this.layouts[18].width, this.layouts[18].height);
                    g.setColor(-6846896);
                    g.fillRect(sliderX, sliderY, 1, sliderH);
                    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                }
                switch (this.state) {
                    case 1: {
                        this.drawScrollText(g);
                        this.drawSelectedItems(g);
                        // The amount popup covers the grid while the catalyst count is being
                        // chosen.
                        if (this.adjusting) {
                            this.uiLayer.getFrameAt(10).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                            // Two white arrows 8 wide and 16 tall sit 10 pixels inside each side
                            // of the popup, one font height above its bottom, pointing outward;
                            // animFrame slides both inward by up to four pixels.
                            final int leftTipX = GameData.screenWidth / 2 + this.popupLayout[0].x + 10;
                            final int leftBaseX = leftTipX + 8;
                            final int rightTipX = GameData.screenWidth / 2 + this.popupLayout[0].x + this.popupLayout[0].width - 10;
                            final int rightBaseX = rightTipX - 8;
                            final int bottomY = GameData.screenHeight / 2 + this.popupLayout[0].y + this.popupLayout[0].height - GameData.fontHeight;
                            final int tipY = bottomY - 8;
                            final int topY = bottomY - 16;
                            g.setColor(-1);
                            g.fillTriangle(leftTipX + this.animFrame, tipY, leftBaseX + this.animFrame, bottomY, leftBaseX + this.animFrame, topY);
                            g.fillTriangle(rightTipX - this.animFrame, tipY, rightBaseX - this.animFrame, bottomY, rightBaseX - this.animFrame, topY);
                            g.setFont(GameData.smallFont);
                            g.setColor(-7232915);
                            g.drawString("Ch\u1ecdn s\u1ed1 l\u01b0\u1ee3ng", GameData.screenWidth >> 1, GameData.screenHeight / 2 + this.popupLayout[0].y + GameData.fontHeight, Graphics.TOP | Graphics.HCENTER);
                            // The current amount is drawn centred on the arrows' bottom line.
                            g.drawString(new StringBuffer().append("").append(this.amount).toString(), GameData.screenWidth >> 1, bottomY, Graphics.BOTTOM | Graphics.HCENTER);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        this.drawScrollText(g);
                        this.drawSelectedItems(g);
                        this.drawWrappedText(g, GameData.smallFont, 9544301, "X\u00e1c \u0111\u1ecbnh t\u1ed5ng h\u1ee3p?");
                        break;
                    }
                    case 3: {
                        this.drawScrollText(g);
                        this.drawSelectedItems(g);
                        // The synthesis animation plays only until the roll is applied; after that
                        // the result icon stays on screen alone.
                        if (!this.synthDone) {
                            this.uiLayer.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                            break;
                        }
                        break;
                    }
                    case 4: {
                        this.drawScrollText(g);
                        this.drawSelectedItems(g);
                        this.drawWrappedText(g, GameData.smallFont, 9544301, "T\u1ed5ng h\u1ee3p th\u00e0nh c\u00f4ng, ki\u1ec3m tra ba l\u00f4");
                        break;
                    }
                    case 5: {
                        this.drawScrollText(g);
                        this.drawSelectedItems(g);
                        this.drawWrappedText(g, GameData.smallFont, 9544301, "T\u1ed5ng h\u1ee3p th\u1ea5t b\u1ea1i");
                        break;
                    }
                    case 6: {
                        this.drawScrollText(g);
                        this.drawSelectedItems(g);
                        break;
                    }
                    case 7: {
                        this.drawScrollText(g);
                        this.drawSelectedItems(g);
                        this.drawWrappedText(g, GameData.smallFont, 9544301, "V\u00e0ng thi\u1ebfu");
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Draws the description scrolling upward through region 0: lines start just below the box and
     * rise two pixels per paint, restarting once the last line has passed the top. With a 40-pixel
     * box, three lines and 12-pixel fonts, the offset resets after passing 76, so one pass lasts
     * 39 paints.
     */
    private void drawScrollText(final Graphics g) {
        g.setFont(GameData.smallFont);
        g.setColor(-7232915);
        // The 10-pixel left inset matches the 20 pixels taken off the wrap width in
        // setDescription.
        final int x = GameData.screenWidth / 2 + this.layouts[0].x + 10;
        final int y = GameData.screenHeight / 2 + this.layouts[0].y + 5;
        final int w = this.layouts[0].width;
        final int h = this.layouts[0].height;
        this.scrollOffset += 2;
        if (this.scrollOffset > h + this.lineCount * GameData.fontHeight) {
            this.scrollOffset = 0;
        }
        this.setClipRect(g, this.layouts[0].x, this.layouts[0].y, w, h);
        // The null check lets states that cleared wrappedText paint an empty box.
        for (int i = 0; this.wrappedText != null && i < this.wrappedText.length; ++i) {
            g.drawString(this.wrappedText[i], x, y + h + i * GameData.fontHeight - this.scrollOffset, 0);
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }
    
    /**
     * Draws text centred horizontally on the screen and vertically within region idx, clipped to
     * that region. Because regions are relative to the screen centre, (screenHeight + regionHeight
     * - fontHeight) / 2 + region.y is the top that centres one line in the region.
     */
    private void drawLabelAt(final Graphics g, final Font font, final int color, final String text, final int idx) {
        this.setClipRect(g, this.layouts[idx].x, this.layouts[idx].y, this.layouts[idx].width, this.layouts[idx].height);
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, GameData.screenWidth >> 1, (GameData.screenHeight + this.layouts[idx].height - GameData.smallFont.getHeight() >> 1) + this.layouts[idx].y, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }
    
    /**
     * Paints the popup frame and centres the wrapped text block vertically inside popupLayout[0],
     * clipped to that area.
     */
    private void drawWrappedText(final Graphics g, final Font font, final int color, final String text) {
        this.uiLayer.getFrameAt(10).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.setClipRect(g, this.popupLayout[0].x, this.popupLayout[0].y, this.popupLayout[0].width, this.popupLayout[0].height);
        g.setFont(font);
        g.setColor(color);
        final String[] lines = Util.wrapText(font, text, this.popupLayout[0].width);
        final int lineH = font.getHeight() + 1;
        final int cx = GameData.screenWidth >> 1;
        // For example with a 200-pixel screen, a 60-pixel popup and two 13-pixel lines, startY is
        // (200 + 60 - 26) / 2 = 117 before the popup's y is added.
        final int startY = GameData.screenHeight + this.popupLayout[0].height - lineH * lines.length >> 1;
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], cx, startY + this.popupLayout[0].y + i * GameData.fontHeight, Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }
    
    /**
     * Draws the chosen equipment and base material icons in regions 19 and 20 and, after a
     * successful roll, the made item in region 22, each framed by a box two pixels larger on every
     * side. The catalyst has no icon here; it shows only through the grid marker.
     */
    private void drawSelectedItems(final Graphics g) {
        final int w = ShopScreen.iconImage.getWidth() / 21;
        final int h = ShopScreen.iconImage.getHeight();
        int srcX = 0;
        if (this.firstSlot != -1) {
            srcX = ((BaseItem)this.items.elementAt(this.firstSlot)).value * w;
            Draw.drawRegion(g, ShopScreen.iconImage, GameData.screenWidth / 2 + this.layouts[19].x, GameData.screenHeight / 2 + this.layouts[19].y, srcX, 0, w, h);
            g.setColor(-983296);
            g.drawRect(GameData.screenWidth / 2 + this.layouts[19].x - 2, GameData.screenHeight / 2 + this.layouts[19].y - 2, this.layouts[19].width + 4, this.layouts[19].height + 4);
        }
        if (this.secondSlot != -1) {
            srcX = ((BaseItem)this.items.elementAt(this.secondSlot)).value * w;
            Draw.drawRegion(g, ShopScreen.iconImage, GameData.screenWidth / 2 + this.layouts[20].x, GameData.screenHeight / 2 + this.layouts[20].y, srcX, 0, w, h);
            g.setColor(-983296);
            g.drawRect(GameData.screenWidth / 2 + this.layouts[20].x - 2, GameData.screenHeight / 2 + this.layouts[20].y - 2, this.layouts[20].width + 4, this.layouts[20].height + 4);
        }
        // result icon once the synthesis has succeeded
        if (this.success) {
            srcX = this.resultFrame * w;
            Draw.drawRegion(g, ShopScreen.iconImage, GameData.screenWidth / 2 + this.layouts[22].x, GameData.screenHeight / 2 + this.layouts[22].y, srcX, 0, w, h);
            g.setColor(-983296);
            g.drawRect(GameData.screenWidth / 2 + this.layouts[22].x - 2, GameData.screenHeight / 2 + this.layouts[22].y - 2, this.layouts[22].width + 4, this.layouts[22].height + 4);
        }
    }
    
    /**
     * Shows the description of the item under the cursor and restarts the scroll; it does nothing
     * for an empty list, so after setState(1) an empty grid shows no text.
     */
    private void refreshDescription() {
        if (this.items == null || this.cursor < 0 || this.cursor >= this.items.size()) {
            return;
        }
        this.scrollOffset = 0;
        this.setDescription(((BaseItem)this.items.elementAt(this.cursor)).toString());
    }
    
    /**
     * Wraps text to region 0's width less 20 pixels and records the line count for the scroll
     * reset; layouts must already be set. It does not reset scrollOffset, so messages set directly
     * continue from the current offset.
     */
    private void setDescription(final String text) {
        this.wrappedText = Util.wrapText(GameData.smallFont, text, this.layouts[0].width - 20);
        this.lineCount = this.wrappedText.length;
    }
    
    @Override
	public final void update() {
        switch (this.state) {
            case 0: {
                if (GameData.isUpPressed()) {
                    // Up and down wrap around the tabs.
                    this.selectedTab--;
                    if (this.selectedTab < 0) {
                        this.selectedTab = this.tabLabels.length - 1;
                    }
                }
                else if (GameData.isDownPressed()) {
                    this.selectedTab++;
                    if (this.selectedTab > this.tabLabels.length - 1) {
                        this.selectedTab = 0;
                    }
                }
                else if (GameData.isFirePressed() || GameData.isSoftKeyLeft()) {
                    switch (this.selectedTab) {
                        case 0: {
                            this.setState(1);
                            GameScreen.clearKeyState();
                            return;
                        }
                        case 1: {
                            // Both the second tab and the right soft key leave the menu through
                            // the owner.
                            this.gameCanvas.returnToPreviousState(-1);
                            GameScreen.clearKeyState();
                            return;
                        }
                        default: {
                            GameScreen.clearKeyState();
                            return;
                        }
                    }
                }
                else if (GameData.isSoftRightPressed()) {
                    this.gameCanvas.returnToPreviousState(-1);
                }
                break;
            }
            case 1: {
                // While the popup is open, keys change amount instead of moving the cursor.
                if (this.adjusting) {
                    ++this.animFrame;
                    if (this.animFrame > 4) {
                        this.animFrame = 0;
                    }
                    // The catalyst under the cursor caps amount at its count; with 3 held, further
                    // presses stay at 3.
                    final BaseItem recipeItem = (BaseItem)this.items.elementAt(this.cursor);
                    if (GameData.isUpPressed() || GameData.isLeftPressed()) {
                        --this.amount;
                        if (this.amount < 0) {
                            this.amount = 0;
                        }
                    }
                    else if (GameData.isDownPressed() || GameData.isRightPressed()) {
                        ++this.amount;
                        if (this.amount > recipeItem.getCount()) {
                            this.amount = recipeItem.getCount();
                        }
                    }
                    else if (GameData.isSoftKeyLeft() || GameData.isFirePressed()) {
                        // Confirming stores a catalyst only when none is chosen yet and amount is
                        // above zero; the popup closes either way, and a catalyst already in place
                        // only gets a message.
                        if (this.thirdSlot == -1) {
                            if (this.amount > 0) {
                                this.thirdSlot = this.cursor;
                            }
                        }
                        else {
                            this.setDescription("H\u00e3y \u0111\u1eb7t thi\u1ebft b\u1ecb");
                        }
                        this.adjusting = false;
                    }
                    else if (GameData.isSoftRightPressed()) {
                        this.adjusting = false;
                    }
                    break;
                }
                // Up and down move a whole row of two items; left and right move one item.
                if (GameData.isUpPressed()) {
                    if (this.items.size() != 0) {
                        this.cursor -= 2;
                        if (this.cursor < 0) {
                            this.cursor = 0;
                        }
                        // Landing on position 6 or 7 of a group after moving up means the cursor
                        // crossed into the previous page. Moving up from 1 clamps to 0, which
                        // stays on page 0.
                        if (this.cursor % 8 == 6 || this.cursor % 8 == 7) {
                            --this.page;
                            if (this.page < 0) {
                                this.page = 0;
                            }
                        }
                        this.refreshDescription();
                    }
                    break;
                }
                if (GameData.isDownPressed()) {
                    if (this.items.size() != 0) {
                        this.cursor += 2;
                        if (this.cursor > this.items.size() - 1) {
                            this.cursor = this.items.size() - 1;
                        }
                        // Landing on position 0 or 1 of a group means a new page began. The page
                        // is also capped at size / 8: with 9 items and the cursor on 8, down
                        // clamps back to 8, the page rises to 2 and the cap returns it to 1.
                        if (this.cursor % 8 == 0 || this.cursor % 8 == 1) {
                            ++this.page;
                            if (this.page > this.items.size() / 8) {
                                this.page = this.items.size() / 8;
                            }
                        }
                        this.refreshDescription();
                    }
                    break;
                }
                if (GameData.isLeftPressed()) {
                    if (this.items.size() != 0) {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = 0;
                        }
                        // Stepping left from the first item of a page lands on position 7 of the
                        // previous group.
                        if (this.cursor % 8 == 7) {
                            --this.page;
                            if (this.page < 0) {
                                this.page = 0;
                            }
                        }
                        this.refreshDescription();
                    }
                    break;
                }
                if (GameData.isRightPressed()) {
                    if (this.items.size() != 0) {
                        ++this.cursor;
                        if (this.cursor > this.items.size() - 1) {
                            this.cursor = this.items.size() - 1;
                        }
                        // A right step onto a multiple of eight starts the next page, with the
                        // same cap as moving down.
                        if (this.cursor % 8 == 0) {
                            ++this.page;
                            if (this.page > this.items.size() / 8) {
                                this.page = this.items.size() / 8;
                            }
                        }
                        this.refreshDescription();
                    }
                    break;
                }
                if (GameData.isFirePressed()) {
                    if (this.items.size() != 0) {
                        final BaseItem item = (BaseItem)this.items.elementAt(this.cursor);
                        // Fire on an already chosen item removes it from its slot instead of
                        // choosing it again.
                        if (this.cursor == this.firstSlot) {
                            this.firstSlot = -1;
                        }
                        else if (this.cursor == this.secondSlot) {
                            this.secondSlot = -1;
                        }
                        else if (this.cursor == this.thirdSlot) {
                            this.thirdSlot = -1;
                        }
                        else {
                            // Category 1 items go to the equipment slot and category 3 items to
                            // the material or catalyst slots; other categories are ignored.
                            switch (item.category) {
                                case 1: {
                                    if (this.firstSlot == -1) {
                                        boolean hasItem = false;
                                        if (item.getCount() >= 1) {
                                            hasItem = true;
                                        }
                                        // Choosing equipment shows its recipe text: names lines up
                                        // with recipe by index and matches the list in
                                        // buildItemList.
                                        if (hasItem) {
                                            this.firstSlot = this.cursor;
                                            final String[] recipe = { "Xia Ji=Ji m\u00e0u \u0111\u1ecf h\u1ed5 ph\u00e1ch*5*1+Iron", "\u0110\u00e8n gi\u00f3 v\u00e0 s\u1ea5m s\u00e9t \u0111\u1eb7t Ji=Ji*1+*mi\u1ebfng b\u1ea1c 5", "Bi\u1ec3n Ji Ji=v\u0169 tr\u1ee5*5*1+v\u00e0ng", "Header=x\u01b0\u01a1ng \u0111\u1ed9ng v\u1eadt ng\u00e0y \u0111\u00f3ng c\u1eeda*Wire*1+5", "Magic Lan trong nh\u1eefng ng\u00e0y \u0111\u1ea7u ti\u00ean c\u1ee7a \u0111\u1ea7u ti\u00ean=*5*1+l\u1ee5a", "Soul Town h\u00f3i \u0111\u1ea7u=hi\u1ec7n ng\u00e0y*nh\u1ec7n*t\u01a1 1+5", "Zhenwu A*A=1+m\u1ecfng Black*5", "Yu Qian Kun A=\u00e1nh s\u00e1ng da gi\u00e1p*d\u00e0y da*1+5", "Red Dragon Silver Ghost Lian A*A=1+m\u1ef9 da*5", "Gi\u00e0y th\u1ee3 s\u0103n r\u1ed3ng, gi\u00e0y*5*1+d\u00f2ng", "Jade Dragon Snow gi\u00e0y=b\u1ea1c gi\u00e0y thread**1+5", "Hong Jin Jin gi\u00e0y=gi\u00e0y Blue Dragon v\u00e0ng thread**1+5" };
                                            final String[] names = { "Amber Ji", "Feng-Lei Ji", "Qian Ji Kun", "X\u01b0\u01a1ng \u0111\u1ed9ng v\u1eadt", "Hoa phong lan \u0111\u1ea7u", "D\u00f2ng ch\u1ea3y \u0111\u1ea7u", "Black A", "\u00c1o gi\u00e1p b\u1eb1ng da nh\u1eb9", "Silver Dragon A", "Gi\u00e0y th\u1ee3 s\u0103n", "Jade Gi\u00e0y d\u00e9p", "Dragon gi\u00e0y" };
                                            for (int ri = 0; ri < names.length; ++ri) {
                                                if (names[ri].equals(item.name)) {
                                                    this.setDescription(recipe[ri]);
                                                    break;
                                                }
                                                // Reached only when the loop gets to the last name
                                                // without a match, so the fallback message is set
                                                // only when no recipe was found.
                                                if (ri == names.length - 1) {
                                                    this.setDescription("Thi\u1ebft b\u1ecb n\u00e0y kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c t\u1ed5ng h\u1ee3p");
                                                }
                                            }
                                            break;
                                        }
                                        break;
                                    }
                                    else {
                                        // A second equipment piece is refused while one is placed.
                                        this.setDescription("Quay l\u1ea1i v\u00e0o thi\u1ebft b\u1ecb t\u00e1i-");
                                        break;
                                    }
                                }
                                case 3: {
                                    // Materials need the equipment chosen first.
                                    if (this.firstSlot != -1) {
                                        // materials outside ids 0..11 act as catalysts with a chosen amount
                                        if (item.id < 0 || item.id > 11) {
                                            this.amount = 0;
                                            this.adjusting = true;
                                            break;
                                        }
                                        if (this.secondSlot == -1) {
                                            boolean enoughMaterial = false;
                                            // The base material needs five units, the same number
                                            // synthesis removes.
                                            if (item.getCount() >= 5) {
                                                enoughMaterial = true;
                                            }
                                            if (enoughMaterial) {
                                                this.secondSlot = this.cursor;
                                                break;
                                            }
                                            this.setDescription("Thi\u1ebfu nguy\u00ean li\u1ec7u");
                                            break;
                                        }
                                        else {
                                            this.setDescription("Tr\u1edf v\u00e0o l\u1ea1i v\u1eadt");
                                            break;
                                        }
                                    }
                                    else {
                                        this.setDescription("H\u00e3y \u0111\u1eb7t thi\u1ebft b\u1ecb");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                if (GameData.isSoftKeyLeft()) {
                    if (this.items.size() != 0) {
                        // Synthesis needs the equipment and base material; the catalyst is
                        // optional, so the pair check alone decides.
                        boolean pairReady = false;
                        if (this.firstSlot != -1 && this.secondSlot != -1) {
                            pairReady = true;
                        }
                        boolean tripleReady = false;
                        if (this.firstSlot != -1 && this.secondSlot != -1 && this.thirdSlot != -1) {
                            tripleReady = true;
                        }
                        if (pairReady || tripleReady) {
                            // An unmatched pair goes to state 6, which only shows its message
                            // until a key returns to the grid.
                            if (this.findRecipeIndex() != -1) {
                                this.setState(2);
                            }
                            else {
                                this.setState(6);
                            }
                        }
                    }
                    break;
                }
                if (GameData.isSoftRightPressed()) {
                    this.setState(0);
                    break;
                }
                break;
            }
            case 2: {
                if (GameData.isSoftKeyLeft() || GameData.isFirePressed()) {
                    // Prices line up with findRecipeIndex; for example index 1 costs 2000. The
                    // index is valid here because only matched pairs reach state 2.
                    final int[] costs = { 500, 2000, 5000, 400, 1500, 6000, 600, 1700, 4500, 700, 1400, 6500 };
                    this.cost = costs[this.findRecipeIndex()];
                    // Gold is checked here but charged only after the roll in state 3.
                    if (GameData.gold >= this.cost) {
                        this.setState(3);
                        break;
                    }
                    this.setState(7);
                }
                else if (GameData.isSoftRightPressed()) {
                    // setState(1) clears the slots again and rebuilds the list.
                    if (this.firstSlot != -1) {
                        this.firstSlot = -1;
                    }
                    if (this.secondSlot != -1) {
                        this.secondSlot = -1;
                    }
                    if (this.thirdSlot != -1) {
                        this.thirdSlot = -1;
                    }
                    this.setState(1);
                }
                break;
            }
            case 3: {
                if (!this.synthDone) {
                    // Advances the effect one step each update until the animation reports it is
                    // finished, then applies the roll once.
                    this.uiLayer.advance(0, 1);
                    if (this.uiLayer.isFinished()) {
                        // Result names line up with findRecipeIndex and must equal the name of an
                        // entry in GameData.equipment for the made item to be added.
                        final String[] resultNames = { "Xia Ji Chek", "Ji Ting-Kwong", "Ji bi\u1ec3n", "Ng\u00e0y \u0111\u1ea7u ti\u00ean bao g\u1ed3m", "Magic-ng\u00e0y \u0111\u1ea7u", "Th\u1ecb x\u00e3 Soul tr\u01b0\u1edfng", "M\u1ed9t Zhenwu", "Yu M\u1ed9t v\u0169 tr\u1ee5", "Chilianguijia", "Gi\u00e0y R\u1ed3ng", "Snow Dragon gi\u00e0y", "Hong Jin Jin gi\u00e0y" };
                        final String resultName = resultNames[this.findRecipeIndex()];
                        final BaseItem first = (BaseItem)this.items.elementAt(this.firstSlot);
                        final BaseItem second = (BaseItem)this.items.elementAt(this.secondSlot);
                        BaseItem third = null;
                        // Base roll before any catalyst bonus.
                        int roll = Util.randomRange(1, 100);
                        // a catalyst raises the roll per unit used
                        if (this.amount > 0 && this.thirdSlot != -1) {
                            third = (BaseItem)this.items.elementAt(this.thirdSlot);
                            // Each unit of one catalyst adds 5 and of the other adds 20; any other
                            // catalyst is still consumed but adds nothing.
                            if (third.name.equals("Amber")) {
                                roll += this.amount * 5;
                            }
                            else if (third.name.equals("\u0110\u00e1 R\u1ed3ng")) {
                                roll += this.amount * 20;
                            }
                        }
                        // Recipes fall into three tiers needing a roll above 50, 70 or 80: indices
                        // 0, 3, 6, 9, then 1, 4, 7, 10, then 2, 5, 8, 11. In the 70 tier, three
                        // units of the +5 catalyst make a base roll of 56 succeed, since 56 + 15 =
                        // 71.
                        if (resultName.equals("Xia Ji Chek") || resultName.equals("Ng\u00e0y \u0111\u1ea7u ti\u00ean bao g\u1ed3m") || resultName.equals("M\u1ed9t Zhenwu") || resultName.equals("Gi\u00e0y R\u1ed3ng")) {
                            if (roll > 50) {
                                this.success = true;
                            }
                            else {
                                this.success = false;
                            }
                        }
                        else if (resultName.equals("Ji Ting-Kwong") || resultName.equals("Magic-ng\u00e0y \u0111\u1ea7u") || resultName.equals("Yu M\u1ed9t v\u0169 tr\u1ee5") || resultName.equals("Snow Dragon gi\u00e0y")) {
                            if (roll > 70) {
                                this.success = true;
                            }
                            else {
                                this.success = false;
                            }
                        }
                        else if (resultName.equals("Ji bi\u1ec3n") || resultName.equals("Th\u1ecb x\u00e3 Soul tr\u01b0\u1edfng") || resultName.equals("Chilianguijia") || resultName.equals("Hong Jin Jin gi\u00e0y")) {
                            if (roll > 80) {
                                this.success = true;
                            }
                            else {
                                this.success = false;
                            }
                        }
                        // Equipment, base material, catalyst and, below, gold are used whether or
                        // not the roll succeeds.
                        first.removeCount(1);
                        second.removeCount(5);
                        if (third != null) {
                            third.removeCount(this.amount);
                        }
                        if (this.success) {
                            // On success the made item is found by name, counted and described,
                            // and its icon column is kept for the result slot.
                            for (int i = 0; i < GameData.equipment.length; ++i) {
                                if (GameData.equipment[i].name.equals(resultName)) {
                                    this.resultFrame = GameData.equipment[i].value;
                                    GameData.equipment[i].addCount(1);
                                    this.setDescription(GameData.equipment[i].toString());
                                    break;
                                }
                            }
                        }
                        // Gold is kept at zero or above.
                        GameData.gold -= this.cost;
                        if (GameData.gold < 0) {
                            GameData.gold = 0;
                        }
                        this.synthDone = true;
                    }
                }
                // After the roll, the result shows for 50 updates before the success or failure
                // message.
                if (this.synthDone) {
                    this.cost = 0;
                    ++this.waitTimer;
                    if (this.waitTimer >= 50) {
                        this.waitTimer = 0;
                        if (this.success) {
                            this.setState(4);
                        }
                        else {
                            this.setState(5);
                        }
                    }
                    break;
                }
                break;
            }
            case 4:
            case 5: {
                // Fire or either soft key returns to the grid, which resets the slots and rebuilds
                // the list.
                if (!GameData.isFirePressed()) {
                    if (!GameData.isSoftKeyLeft()) {
                        if (!GameData.isSoftRightPressed()) {
                            break;
                        }
                    }
                }
                this.setState(1);
                break;
            }
            case 6: {
                if (!GameData.isFirePressed()) {
                    if (!GameData.isSoftKeyLeft()) {
                        if (!GameData.isSoftRightPressed()) {
                            break;
                        }
                    }
                }
                this.setState(1);
                break;
            }
            case 7: {
                if (GameData.isSoftKeyLeft() || GameData.isFirePressed()) {
                    this.setState(1);
                    break;
                }
                if (GameData.isSoftRightPressed()) {
                    this.setState(1);
                    break;
                }
                break;
            }
        }
        GameScreen.clearKeyState();
    }
    
    /**
     * Returns 0 to 11 for a known equipment and base material pair matched by name, or -1.
     * firstSlot and secondSlot must both be set, since elementAt(-1) would throw; update calls it
     * only after checking them or from states reached that way. The catalyst plays no part in
     * matching.
     */
    private int findRecipeIndex() {
        final BaseItem first = (BaseItem)this.items.elementAt(this.firstSlot);
        final BaseItem second = (BaseItem)this.items.elementAt(this.secondSlot);
        int index = -1;
        if (first.name.equals("Amber Ji") && second.name.equals("U\u0309i")) {
            index = 0;
        }
        else if (first.name.equals("Feng-Lei Ji") && second.name.equals("V\u00e0ng b\u1ea1c")) {
            index = 1;
        }
        else if (first.name.equals("Qian Ji Kun") && second.name.equals("V\u00e0ng v\u00e0ng")) {
            index = 2;
        }
        else if (first.name.equals("X\u01b0\u01a1ng \u0111\u1ed9ng v\u1eadt") && second.name.equals("D\u00e2y")) {
            index = 3;
        }
        else if (first.name.equals("Hoa phong lan \u0111\u1ea7u") && second.name.equals("Silk")) {
            index = 4;
        }
        else if (first.name.equals("D\u00f2ng ch\u1ea3y \u0111\u1ea7u") && second.name.equals("Ng\u00e0y c\u1ee7a t\u01a1 nh\u1ec7n")) {
            index = 5;
        }
        else if (first.name.equals("Black A") && second.name.equals("Pellicle")) {
            index = 6;
        }
        else if (first.name.equals("\u00c1o gi\u00e1p b\u1eb1ng da nh\u1eb9") && second.name.equals("Bark")) {
            index = 7;
        }
        else if (first.name.equals("Silver Dragon A") && second.name.equals("Ph\u1ea1t ti\u1ec1n gi\u1ea5y")) {
            index = 8;
        }
        else if (first.name.equals("Gi\u00e0y th\u1ee3 s\u0103n") && second.name.equals("Line")) {
            index = 9;
        }
        else if (first.name.equals("Jade Gi\u00e0y d\u00e9p") && second.name.equals("S\u1ee3i b\u1ea1c")) {
            index = 10;
        }
        else if (first.name.equals("Dragon gi\u00e0y") && second.name.equals("Gold thread")) {
            index = 11;
        }
        return index;
    }
    
    @Override
	public final void start() {
        if (this.uiLayer == null) {
            System.out.println("Th\u1ef1c hi\u1ec7n");
            this.uiLayer = new CachedAnimation("/U_Icon00");
        }
        ShopScreen.loadImages();
    }
    
    @Override
	public final void stop() {
        this.wrappedText = null;
        this.uiLayer.release();
        this.uiLayer = null;
        this.layouts = null;
        this.popupLayout = null;
        this.items = null;
        this.selectImage = null;
        ShopScreen.releaseImages();
    }
}
