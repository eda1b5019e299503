/*
 * Runs the in-game pause menu as a small state machine. start loads two animation sheets and opens
 * the main ring menu. The owner then calls update for input and paint for drawing each frame,
 * until stop releases everything. The mode field selects the screen. setMode clears the previous
 * screen's text and layout arrays and loads the hit-box regions of one animation frame, which
 * paint and update then index by fixed positions. Sub-screens show stats, a paged inventory grid
 * with equipping, skills, active quests and a settings list that leads to save and load slot
 * dialogs. Region coordinates are relative to the screen centre, and long text is split on '|',
 * wrapped, and often scrolled upward.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Screen so the owner can drive it through start, update, paint and stop. MenuLabels
 * supplies the label array drawn for the highlighted main-menu entry.
 */
public final class GameMenu implements MenuLabels, Screen {
    /**
     * Selected main-menu entry. It also picks the ring icon frame and, for modes 0 to 4, the
     * panels frame whose regions become layoutRects, so sub-screen layout follows this value.
     */
    private int cursor;
    /**
     * Current screen: 5 is the main menu, 0 to 4 its sub-screens, 6 and 7 the save and load slot
     * lists, and 8 the popup over them.
     */
    private int mode;
    /**
     * Highlighted save slot in modes 6 to 8, wrapped over three slots by update. It is reset to 0
     * on entering 6 or 7 but kept through 8, so the popup acts on the slot chosen before it.
     */
    private int slotIndex;
    /**
     * Highlighted entry of the mode 4 settings list; it wraps at both ends.
     */
    private int subIndex;
    /**
     * While true, mode 4 sends input to help-page paging and paints the title screen's help over
     * the list.
     */
    private boolean showHelp;
    /**
     * Inventory selection as an index into listItems. Items are shown 8 per page and laid out two
     * per row.
     */
    private int itemIndex;
    /**
     * Page of the inventory grid being shown; update changes it only when a move crosses a page
     * boundary.
     */
    private int pageIndex;
    /**
     * Selected skill, wrapped over 0 to skillCount - 1.
     */
    private int skillIndex;
    /**
     * Number of skills drawn and cycled through; also the number of equal columns the skill icon
     * strip is cut into.
     */
    private int skillCount = 5;
    /**
     * Loaded the first time mode 2 opens and kept afterwards, including through stop.
     */
    private Image skillIcon;
    /**
     * Settings labels for mode 4.
     */
    private String[] menuItems;
    /**
     * True when the slot dialog was opened for loading. Mode 8 reads it to choose its message and
     * which list to return to.
     */
    private boolean loadView;
    /**
     * Whether the slot last confirmed in mode 6 or 7 held no save. Together with loadView it picks
     * the popup message in paint.
     */
    private boolean slotEmpty;
    /**
     * Wrapped lines shown in the text panel, or null when the current screen has no text.
     */
    private String[] textLines;
    /**
     * Owned items with a positive count, rebuilt by collectItems; it exists only while mode 1 is
     * active.
     */
    private Vector listItems;
    /**
     * Ring menu frames, one per main-menu entry.
     */
    private CachedAnimation ringIcons;
    /**
     * Panel frames whose regions define every sub-screen and dialog layout.
     */
    private CachedAnimation panels;
    /**
     * Regions of the ring frame, used to place the main-menu label.
     */
    private HitBox[] layoutMain;
    /**
     * Regions of the current screen's panel frame, all relative to the screen centre.
     */
    private HitBox[] layoutRects;
    /**
     * Popup regions, set only in mode 8.
     */
    private HitBox[] layoutPopup;
    private GameScreen owner;
    /**
     * Pixels the scrolling text has moved up so far. It grows by 2 on each paint in modes 1 to 3.
     */
    private int scrollOffset = 0;
    /**
     * Line count of textLines, used to tell when the scrolled text has fully passed the panel.
     */
    private int scrollLines = 0;

    public GameMenu(GameScreen owner) {
        this.owner = owner;
    }

    /**
     * Creates the two animation sheets only if stop has released them, then always reopens on the
     * first main-menu entry. It must run before paint or update, because setMode reads frames from
     * both sheets.
     */
    public final void start() {
        if (this.ringIcons == null) {
            this.ringIcons = new CachedAnimation("/U_Icon02");
        }

        if (this.panels == null) {
            this.panels = new CachedAnimation("/U_Icon00");
        }

        this.cursor = 0;
        this.setMode(5);
    }

    // Mode 5 is the main menu; 0-4 are its sub-screens, 6-8 the save/load dialogs.
    private void setMode(int newMode) {
        // Each entry clears the previous screen's text and layouts first, so a layout array is
        // non-null only for the screens that set it below.
        this.mode = newMode;
        this.listItems = null;
        this.textLines = null;
        this.menuItems = null;
        this.layoutMain = null;
        this.layoutRects = null;
        this.layoutPopup = null;
        switch(newMode) {
            case 5:
                // Taken from the ring frame for the cursor at entry time. Later cursor moves in
                // update do not reload it, and paint indexes it by cursor.
                this.layoutMain = this.ringIcons.getFrameAt(this.cursor).getRegions();
                this.layoutRects = this.panels.getFrameAt(13).getRegions();
                return;
            case 6:
                // 6 opens the save list and 7 the load list. Both use layout frame 15 and differ
                // only in loadView.
                this.loadView = false;
                this.slotIndex = 0;
                this.layoutRects = this.panels.getFrameAt(15).getRegions();
                return;
            case 7:
                this.loadView = true;
                this.slotIndex = 0;
                this.layoutRects = this.panels.getFrameAt(15).getRegions();
                return;
            case 8:
                // The popup keeps the slot-list layout and adds frame 10. loadView, slotIndex and
                // slotEmpty stay as mode 6 or 7 left them.
                this.layoutPopup = this.panels.getFrameAt(10).getRegions();
                this.layoutRects = this.panels.getFrameAt(15).getRegions();
                return;
            default:
                // Modes 0 to 4 use the panels frame numbered like the cursor. Main-menu entry n
                // opens mode n, so it gets frame n's layout.
                this.layoutRects = this.panels.getFrameAt(this.cursor).getRegions();
                switch(newMode) {
                    case 0:
                        Player player = GameData.player;
                        StringBuffer buffer = new StringBuffer();
                        String[] lines = new String[4];
                        buffer.append("Lever:");
                        buffer.append(player.getStat(0));
                        lines[1] = buffer.toString();
                        buffer.delete(0, buffer.length());
                        buffer.append("Máu:");
                        buffer.append(player.health * 10);
                        lines[0] = buffer.toString();
                        buffer.delete(0, buffer.length());
                        buffer.append("Tấn công:");
                        buffer.append(player.getStat(4));
                        lines[2] = buffer.toString();
                        buffer.delete(0, buffer.length());
                        buffer.append("Phòng ngự:");
                        buffer.append(player.getStat(11));
                        lines[3] = buffer.toString();
                        buffer.delete(0, buffer.length());
                        this.textLines = lines;
                        return;
                    case 1:
                        // The inventory always reopens at the first item on page 0.
                        this.itemIndex = 0;
                        this.pageIndex = 0;
                        if (this.listItems == null) {
                            this.listItems = new Vector();
                        }

                        // Rebuild the list from current counts, then load the first item's text.
                        // updateDetail does nothing on an empty list, which leaves textLines null
                        // and the panel blank.
                        this.collectItems();
                        this.updateDetail();
                        return;
                    case 2:
                        // Skills reopen at the first one. The icon strip image is loaded once and
                        // reused.
                        this.skillIndex = 0;
                        if (this.skillIcon == null) {
                            this.skillIcon = Util.loadImage("/skill.png");
                        }

                        this.showSkill();
                        return;
                    case 3:
                        // Text is built from the quests as they stand at entry and is not
                        // refreshed while the screen is open.
                        this.buildQuestText();
                        return;
                    case 4:
                        if (this.menuItems == null) {
                            // Six labels. Their count also sets where the marker regions start in
                            // layoutRects, and entry 1 gets the sound state appended when painted.
                            this.menuItems = new String[]{"Tiếp tục trò chơi", "Âm nhạc", "Lưu Game", "Xem lưu trữ", "Game Help", "Quay lại Menu chính"};
                        }

                        // Settings always reopen with help hidden and the first entry highlighted;
                        // this case then falls into the default return.
                        this.showHelp = false;
                        this.subIndex = 0;
                    default:
                        return;
                }
        }
    }

    /**
     * Refills listItems in a fixed order: equipment, potions, materials, then quest items. Only
     * entries with a positive count are kept, so an item whose count drops to zero vanishes and
     * later indices shift down. The list must already exist, which setMode(1) ensures.
     */
    private void collectItems() {
        if (this.listItems.size() > 0) {
            this.listItems.removeAllElements();
        }

        int i;
        for(i = 0; i < GameData.equipment.length; ++i) {
            if (GameData.equipment[i].getCount() > 0) {
                this.listItems.addElement(GameData.equipment[i]);
            }
        }

        for(i = 0; i < GameData.potions.length; ++i) {
            if (GameData.potions[i].getCount() > 0) {
                this.listItems.addElement(GameData.potions[i]);
            }
        }

        for(i = 0; i < GameData.materials.length; ++i) {
            if (GameData.materials[i].getCount() > 0) {
                this.listItems.addElement(GameData.materials[i]);
            }
        }

        for(i = 0; i < GameData.questItems.length; ++i) {
            if (GameData.questItems[i].getCount() > 0) {
                this.listItems.addElement(GameData.questItems[i]);
            }
        }

    }

    /**
     * Clips to a region given relative to the screen centre. On a 240x320 screen, for example, a
     * region at (-50, -20) clips from (70, 140). Callers reset the clip to the full screen after
     * drawing.
     */
    private void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(GameData.screenWidth / 2 + x, 
            GameData.screenHeight / 2 + y, w, h);
    }

    /**
     * Draws the map first and the current mode's screen over it, so the menu appears as an overlay
     * on the game.
     */
    public final void paint(Graphics g) {
        this.owner.mapScreen.paint(g);
        switch(this.mode) {
        case 5: {
            this.paintBackgroundIcon(g);
            // Screen y of the selected entry's region. The label panel, frame 13, and its text are
            // placed 40 pixels above it.
            int top = GameData.screenHeight / 2 + this.layoutMain[this.cursor].y;
            this.panels.getFrameAt(13).paint(g, GameData.screenWidth - 80 >> 1, top - 40);
            g.setFont(GameData.smallFont);
            g.setColor(-1784436);
            // Horizontal centre of region 0 of frame 13, shifted 40 pixels left to match where the
            // panel is drawn. labelY centres the font height within that region.
            int labelX = (GameData.screenWidth + this.layoutRects[0].width) / 2 + this.layoutRects[0].x - 40;
            int labelY = (this.layoutRects[0].height - GameData.fontHeight) / 2 + top - 40;
            g.drawString(MenuLabels.menuLabels[this.cursor], labelX, labelY, Graphics.TOP | Graphics.HCENTER);
            return;
        }

        case 6:
        case 7:
            this.paintSaveMenu(g);
            return;

        case 8:
            this.paintSaveMenu(g);
            // The two messages match the two ways update enters mode 8: loading an empty slot, or
            // saving onto a slot that already has data. Otherwise only the slot list is drawn.
            if (this.loadView && this.slotEmpty) {
                this.drawWrappedMessage(g, GameData.smallFont, -1784436, "Không có lưu trữ");
                return;
            }

            if (!this.loadView && !this.slotEmpty) {
                this.drawWrappedMessage(g, GameData.smallFont, -1784436, "Ghi đè lên kho lưu trữ");
                return;
            }
            break;

        default: {
            this.paintBackgroundIcon(g);
            // The panel frame is drawn at the screen centre, so its centre-relative regions in
            // layoutRects line up with the coordinates computed below.
            this.panels.getFrameAt(this.cursor).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            g.setFont(GameData.smallFont);
            // The title region is the third from the end of the layout, and the title text is
            // clipped to it.
            int titleIndex = this.layoutRects.length - 3;
            this.setClipRect(g, this.layoutRects[titleIndex].x, this.layoutRects[titleIndex].y - 2,
                    this.layoutRects[titleIndex].width, this.layoutRects[titleIndex].height + 2);
            g.setColor(-1784436);
            int centerX = GameData.screenWidth >> 1;
            // The shift binds after the additions, so this is (screenHeight + h - fontHeight) / 2.
            // For example, 320 + 20 - 14 gives 163, and adding y = -100 gives 63, which centres
            // the text in a region spanning 60 to 80.
            int textTop = GameData.screenHeight + this.layoutRects[titleIndex].height - GameData.smallFont.getHeight() >> 1;
            g.drawString(MenuLabels.menuLabels[this.cursor], centerX, textTop + this.layoutRects[titleIndex].y, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            switch(this.mode) {
            case 0:
                this.paintTextPanel(g);
                return;

            case 1: {
                // Shifting by 3 multiplies by 8, so page 1 covers items 8 to 15. With 11 items,
                // last is 11 and the final page draws only 3.
                int first = this.pageIndex << 3;
                int pageEnd = this.pageIndex + 1 << 3;
                int last = pageEnd < this.listItems.size() ? pageEnd : this.listItems.size();
                for (int n = first; n < last; n++) {
                    // Layout regions 1 to 8 are the grid cells, so item n goes to cell n mod 8.
                    int slot = n % 8 + 1;
                    // The item icon sheet is cut into 21 equal columns, and each item's value
                    // picks its column. The count is drawn at the cell's bottom-right corner.
                    int iconWidth = ShopScreen.iconImage.getWidth() / 21;
                    int iconHeight = ShopScreen.iconImage.getHeight();
                    int x = GameData.screenWidth / 2 + this.layoutRects[slot].x;
                    int y = GameData.screenHeight / 2 + this.layoutRects[slot].y;
                    int srcX = ((BaseItem) this.listItems.elementAt(n)).value * iconWidth;
                    Draw.drawRegion(g, ShopScreen.iconImage, x, y, srcX, 0, iconWidth, iconHeight);
                    ShopScreen.drawNumber(g, ((BaseItem) this.listItems.elementAt(n)).getCount(),
                            x + this.layoutRects[slot].width, y + this.layoutRects[slot].height, 1);
                }

                // Cursor frames sit in regions 9 to 16, one per grid cell, so itemIndex mod 8 plus
                // 9 outlines the selected cell.
                this.drawCursorFrame(g, this.itemIndex % 8 + 8 + 1);
                // The item count is rounded up to even, so half of it is the number of two-item
                // rows. For example, 5 items give 6, hence 3 rows, and a 60-pixel track gives a
                // 20-pixel bar that moves down one bar height per row. The rows > 0 test avoids
                // dividing by zero on an empty list.
                int rows = this.listItems.size() % 2 == 0 ? this.listItems.size() : this.listItems.size() + 1;
                if (rows > 0) {
                    // scroll bar beside the item grid
                    int barHeight = this.layoutRects[17].height / (rows >> 1);
                    int barX = GameData.screenWidth / 2 + this.layoutRects[17].x + 1;
                    int barY = GameData.screenHeight / 2 + this.layoutRects[17].y + this.itemIndex / 2 * barHeight;
                    this.setClipRect(g, this.layoutRects[17].x, this.layoutRects[17].y, this.layoutRects[17].width, this.layoutRects[17].height);
                    g.setColor(-6846896);
                    g.fillRect(barX, barY, 1, barHeight);
                    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                }

                this.paintTextPanel(g);
                int iconWidth = ShopScreen.iconImage.getWidth() / 21;
                int iconHeight = ShopScreen.iconImage.getHeight();
                // Regions 18 to 21 show the four equipped slots. -1 marks an empty slot; any other
                // value indexes GameData.equipment.
                if (GameData.player.equipped[0] != -1) {
                    int srcX = GameData.equipment[GameData.player.equipped[0]].value * iconWidth;
                    Draw.drawRegion(g, ShopScreen.iconImage, GameData.screenWidth / 2 + this.layoutRects[18].x,
                            GameData.screenHeight / 2 + this.layoutRects[18].y, srcX, 0, iconWidth, iconHeight);
                }

                if (GameData.player.equipped[1] != -1) {
                    int srcX = GameData.equipment[GameData.player.equipped[1]].value * iconWidth;
                    Draw.drawRegion(g, ShopScreen.iconImage, GameData.screenWidth / 2 + this.layoutRects[19].x,
                            GameData.screenHeight / 2 + this.layoutRects[19].y, srcX, 0, iconWidth, iconHeight);
                }

                if (GameData.player.equipped[2] != -1) {
                    int srcX = GameData.equipment[GameData.player.equipped[2]].value * iconWidth;
                    Draw.drawRegion(g, ShopScreen.iconImage, GameData.screenWidth / 2 + this.layoutRects[20].x,
                            GameData.screenHeight / 2 + this.layoutRects[20].y, srcX, 0, iconWidth, iconHeight);
                }

                if (GameData.player.equipped[3] != -1) {
                    int srcX = GameData.equipment[GameData.player.equipped[3]].value * iconWidth;
                    Draw.drawRegion(g, ShopScreen.iconImage, GameData.screenWidth / 2 + this.layoutRects[21].x,
                            GameData.screenHeight / 2 + this.layoutRects[21].y, srcX, 0, iconWidth, iconHeight);
                }
                return;
            }

            case 2: {
                // Skill icons fill regions 1 to skillCount, each cut from the strip by the skill's
                // iconIndex. The cursor frames follow directly after, at skillCount + 1 onward.
                for (int n = 0; n < this.skillCount; n++) {
                    int slot = n + 1;
                    int iconWidth = this.skillIcon.getWidth() / this.skillCount;
                    int iconHeight = this.skillIcon.getHeight();
                    int x = GameData.screenWidth / 2 + this.layoutRects[slot].x;
                    int y = GameData.screenHeight / 2 + this.layoutRects[slot].y;
                    int srcX = GameData.heroSkills[n].iconIndex * iconWidth;
                    Draw.drawRegion(g, this.skillIcon, x, y, srcX, 0, iconWidth, iconHeight);
                }

                this.drawCursorFrame(g, this.skillIndex + this.skillCount + 1);
                this.paintTextPanel(g);
                return;
            }

            case 3:
                this.paintTextPanel(g);
                return;

            case 4: {
                TileLayer marker = this.panels.getFrameAt(12);
                // Marker positions are stored after the six label regions, so the marker for entry
                // subIndex is region 6 + subIndex.
                int markerX = GameData.screenWidth / 2 + this.layoutRects[this.subIndex + this.menuItems.length].x;
                int markerY = GameData.screenHeight / 2 + this.layoutRects[this.subIndex + this.menuItems.length].y;
                marker.paint(g, markerX, markerY);
                g.setFont(GameData.smallFont);

                for (int n = 0; n < this.menuItems.length; n++) {
                    this.setClipRect(g, this.layoutRects[n].x, this.layoutRects[n].y, this.layoutRects[n].width, this.layoutRects[n].height);
                    // The highlighted entry uses a second colour; all others use the common text
                    // colour.
                    if (this.subIndex == n) {
                        g.setColor(-13427179);
                    } else {
                        g.setColor(-1784436);
                    }

                    int itemX = GameData.screenWidth >> 1;
                    int itemTop = GameData.screenHeight + this.layoutRects[n].height - GameData.smallFont.getHeight() >> 1;
                    // Entry 1 shows the sound setting by appending one of two words to its label,
                    // chosen by GameData.soundOn.
                    if (n == 1) {
                        g.drawString(GameData.soundOn
                                ? new StringBuffer().append(this.menuItems[n]).append("mở").toString()
                                : new StringBuffer().append(this.menuItems[n]).append("Đóng").toString(),
                                itemX, itemTop + this.layoutRects[n].y, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.drawString(this.menuItems[n], itemX, itemTop + this.layoutRects[n].y, Graphics.TOP | Graphics.HCENTER);
                    }

                    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                }

                // Help is painted after the list so it covers it.
                if (this.showHelp) {
                    this.owner.titleScreen.renderHelp(g);
                }
                return;
            }

            default:
                return;
            }
        }
        }

    }

    /**
     * Draws the slot dialog shared by modes 6, 7 and 8 using frame 15. The title depends on
     * loadView, the marker sits at region saveSlotCount + slotIndex, and each slot title from
     * GameData.saveSlotTitles is centred in regions 0 onward, with the selected slot highlighted.
     */
    private void paintSaveMenu(Graphics g) {
        this.panels.getFrameAt(15).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        g.setFont(GameData.smallFont);
        int titleIndex = this.layoutRects.length - 3;
        this.setClipRect(g, this.layoutRects[titleIndex].x, this.layoutRects[titleIndex].y, this.layoutRects[titleIndex].width, this.layoutRects[titleIndex].height);
        g.setColor(-1784436);
        int centerX = GameData.screenWidth >> 1;
        int textTop = GameData.screenHeight + this.layoutRects[titleIndex].height - GameData.smallFont.getHeight() >> 1;
        g.drawString(this.loadView ? "Xem lưu trữ" : "Lưu Game", centerX, textTop + this.layoutRects[titleIndex].y, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        TileLayer marker = this.panels.getFrameAt(16);
        int markerX = GameData.screenWidth / 2 + this.layoutRects[this.slotIndex + GameData.saveSlotCount].x;
        int markerY = this.layoutRects[this.slotIndex + GameData.saveSlotCount].y;
        marker.paint(g, markerX, GameData.screenHeight / 2 + markerY);
        g.setFont(GameData.smallFont);

        for(int slot = 0; slot < GameData.saveSlotCount; ++slot) {
            this.setClipRect(g, this.layoutRects[slot].x, this.layoutRects[slot].y, this.layoutRects[slot].width, this.layoutRects[slot].height);
            if (this.slotIndex == slot) {
                g.setColor(-13427179);
            } else {
                g.setColor(-1784436);
            }

            int slotX = GameData.screenWidth >> 1;
            int slotTop = GameData.screenHeight + this.layoutRects[slot].height - GameData.smallFont.getHeight() >> 1;
            g.drawString(GameData.saveSlotTitles[slot], slotX, slotTop + this.layoutRects[slot].y, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        }

    }

    /**
     * The ring frame for the current cursor, with its origin 40 pixels left of and above the
     * screen centre.
     */
    private void paintBackgroundIcon(Graphics g) {
        this.ringIcons.getFrameAt(this.cursor).paint(g, GameData.screenWidth - 80 >> 1, GameData.screenHeight - 80 >> 1);
    }

    /**
     * Wraps the message to the width of popup region 0 and centres the block vertically. With
     * lineHeight 13 and two lines in a 40-pixel region, the block starts 7 pixels below the region
     * top. This needs layoutPopup, which only mode 8 sets.
     */
    private void drawWrappedMessage(Graphics g, Font font, int color, String message) {
        this.panels.getFrameAt(10).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.setClipRect(g, this.layoutPopup[0].x, this.layoutPopup[0].y, this.layoutPopup[0].width, this.layoutPopup[0].height);
        g.setFont(font);
        g.setColor(color);
        String[] lines = Util.wrapText(font, message, this.layoutPopup[0].width);
        int lineHeight = font.getHeight() + 1;
        int centerX = GameData.screenWidth >> 1;
        int top = GameData.screenHeight + this.layoutPopup[0].height - lineHeight * lines.length >> 1;

        for(int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], centerX, top + this.layoutPopup[0].y + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }

        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Outlines one layout region in screen space. Callers pass precomputed indices for the grid
     * (itemIndex % 8 + 9) or the skill row (skillIndex + skillCount + 1).
     */
    private void drawCursorFrame(Graphics g, int index) {
        g.setColor(-16711936);
        int x = GameData.screenWidth / 2 + this.layoutRects[index].x;
        int y = this.layoutRects[index].y;
        g.drawRect(x, GameData.screenHeight / 2 + y, this.layoutRects[index].width, this.layoutRects[index].height);
    }

    /**
     * Draws textLines inside region 0 of the current layout. Mode 0 draws them fixed from the top
     * with a 10-pixel indent. Modes 1 to 3 draw them as a ticker that advances scrollOffset on
     * every paint, so scroll speed follows the paint rate.
     */
    private void paintTextPanel(Graphics g) {
        g.setFont(GameData.smallFont);
        g.setColor(-7232915);
        int x = GameData.screenWidth / 2 + this.layoutRects[0].x;
        int y = GameData.screenHeight / 2 + this.layoutRects[0].y;
        int width = this.layoutRects[0].width;
        int height = this.layoutRects[0].height;
        this.setClipRect(g, this.layoutRects[0].x, this.layoutRects[0].y, width, height);
        switch (this.mode) {
            case 0:
                x += 10;
                break;
            case 1:
                x += 10;
                y += 5;
                this.scrollOffset += 2;
                // Resets once the offset passes the panel height plus the full text height, which
                // is when the last line has left the top. For example, a 40-pixel panel with 3
                // lines of 12 pixels resets after the offset exceeds 76.
                if (this.scrollOffset > height + this.scrollLines * GameData.fontHeight) {
                    this.scrollOffset = 0;
                }
                break;
            case 2:
            case 3:
                x += 10;
                y += 10;
                this.scrollOffset += 2;
                if (this.scrollOffset > height + this.scrollLines * GameData.fontHeight) {
                    this.scrollOffset = 0;
                }
                break;
            default:
                break;
        }

        for(int line = 0; this.textLines != null && line < this.textLines.length; ++line) {
            if (this.mode != 1 && this.mode != 2 && this.mode != 3) {
                // Mode 0 lines are stacked from the panel top without scrolling.
                g.drawString(this.textLines[line], x, y + line * GameData.fontHeight, 0);
            } else {
                // scrolling text starts below the panel and moves up
                g.drawString(this.textLines[line], x, y + height + line * GameData.fontHeight - this.scrollOffset, 0);
            }
        }

        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Shows the selected item's toString as panel text, split on '|' by setTextLines, and restarts
     * the scroll. An empty list or out-of-range index leaves the previous text in place.
     */
    private void updateDetail() {
        if (this.listItems != null && this.itemIndex >= 0 && this.itemIndex < this.listItems.size()) {
            this.scrollOffset = 0;
            String detail = ((BaseItem) this.listItems.elementAt(this.itemIndex)).toString();
            this.setTextLines(detail);
        }

    }

    /**
     * GameData.heroSkills must hold at least skillCount entries, since paint also reads the first
     * skillCount. The scroll offset carries on from where it was.
     */
    private void showSkill() {
        String description = GameData.heroSkills[this.skillIndex].subtitle;
        this.setTextLines(description);
    }

    /**
     * Joins every quest whose questState is 1 into one '|'-separated string. Each quest gets its
     * label, hint and gold reward under fixed captions and ends with '||'. With no matching quest
     * the string is empty. The continue paths only step index, and the loop exits only after
     * passing the array end.
     */
    private void buildQuestText() {
        StringBuffer buffer = new StringBuffer();
        int index = 0;

        while(true) {
            String text;
            if (index < GameData.quests.length) {
                if (GameData.quests[index].questState != 1) {
                    ++index;
                    continue;
                }

                buffer.append("Tên nhiệm vụ:|");
                buffer.append(GameData.quests[index].label);
                buffer.append("|Sứ mệnh:|");
                buffer.append(GameData.quests[index].hint);
                buffer.append("|Phần thưởng nhiệm vụ:|");
                buffer.append("Tiền");
                buffer.append(GameData.quests[index].questRewards.rewardGold);
                buffer.append("||");
                ++index;
                continue;
            }

            text = buffer.toString();
            this.setTextLines(text);
            buffer.delete(0, buffer.length());
            return;
        }
    }

    /**
     * Splits on '|' into paragraphs and wraps each to the panel width minus 20, matching the
     * 10-pixel indent paintTextPanel adds. scrollLines is kept equal to the line count so the
     * ticker reset knows the text height. layoutRects must be set for the current mode.
     */
    private void setTextLines(String text) {
        String[] parts = Util.split(text, "|");
        Vector lines = new Vector();

        for(int i = 0; i < parts.length; ++i) {
            String[] wrapped = Util.wrapText(GameData.smallFont, parts[i], this.layoutRects[0].width - 20);

            for(int j = 0; j < wrapped.length; ++j) {
                lines.addElement(wrapped[j]);
            }
        }

        this.textLines = new String[lines.size()];
        lines.copyInto(this.textLines);
        this.scrollLines = this.textLines.length;
    }

    /**
     * Handles at most one action per call. Each mode tests keys in a fixed priority and breaks
     * after the first match. clearKeyState runs at the end of every call, including calls where
     * nothing was acted on.
     */
    public final void update() {
        switch(this.mode) {
            case 0:
            case 3:
                // The stats and quest screens take no other input; either soft key returns to the
                // main menu.
                if (!GameData.isSoftKeyLeft() && !GameData.isSoftRightPressed()) {
                    break;
                }
                this.setMode(5);
                break;

            case 1:
                if (GameData.isUpPressed()) {
                    if (this.listItems.size() != 0) {
                        // Up moves one row of two. Landing on cell 6 or 7 of a page means the move
                        // crossed into the previous page, so moving from 9 to 7 turns page 1 into
                        // page 0.
                        this.itemIndex -= 2;
                        if (this.itemIndex < 0) {
                            this.itemIndex = 0;
                        }

                        if (this.itemIndex % 8 == 6 || this.itemIndex % 8 == 7) {
                            --this.pageIndex;
                            if (this.pageIndex < 0) {
                                this.pageIndex = 0;
                            }
                        }

                        this.updateDetail();
                    }
                    break;
                }

                if (GameData.isDownPressed()) {
                    if (this.listItems.size() != 0) {
                        // Down clamps to the last item. Landing on cell 0 or 1 then means a new
                        // page, so moving from 6 to 8 goes to page 1. The page is also capped at
                        // size / 8.
                        this.itemIndex += 2;
                        if (this.itemIndex > this.listItems.size() - 1) {
                            this.itemIndex = this.listItems.size() - 1;
                        }

                        if (this.itemIndex % 8 == 0 || this.itemIndex % 8 == 1) {
                            ++this.pageIndex;
                            if (this.pageIndex > this.listItems.size() / 8) {
                                this.pageIndex = this.listItems.size() / 8;
                            }
                        }

                        this.updateDetail();
                    }
                    break;
                }

                if (GameData.isLeftPressed()) {
                    if (this.listItems.size() != 0) {
                        // Left and right move one item. Stepping back onto cell 7 or forward onto
                        // cell 0 is what changes the page.
                        this.itemIndex--;
                        if (this.itemIndex < 0) {
                            this.itemIndex = 0;
                        }

                        if (this.itemIndex % 8 == 7) {
                            this.pageIndex--;
                            if (this.pageIndex < 0) {
                                this.pageIndex = 0;
                            }
                        }

                        this.updateDetail();
                    }
                    break;
                }

                if (GameData.isRightPressed()) {
                    if (this.listItems.size() != 0) {
                        this.itemIndex++;
                        if (this.itemIndex > this.listItems.size() - 1) {
                            this.itemIndex = this.listItems.size() - 1;
                        }

                        if (this.itemIndex % 8 == 0) {
                            this.pageIndex++;
                            if (this.pageIndex > this.listItems.size() / 8) {
                                this.pageIndex = this.listItems.size() / 8;
                            }
                        }

                        this.updateDetail();
                    }
                    break;
                }

                if (GameData.isFirePressed()) {
                    if (this.listItems.size() != 0) {
                        // Only Equipment can be used here; other item types just get a message.
                        // The first stat value acts as a requirement and is checked against player
                        // stat 0 before anything changes.
                        if (this.listItems.elementAt(this.itemIndex) instanceof Equipment) {
                            Equipment selected = (Equipment) this.listItems.elementAt(this.itemIndex);
                            if (selected.statValues[0] > GameData.player.getStat(0)) {
                                this.setTextLines("Không đủ cấp");
                                break;
                            }

                            Player player = GameData.player;
                            int equipId = selected.id;
                            int slot = selected.equipSlot;
                            // An id of -1 with the slot filled empties that slot. Otherwise the
                            // GameData.equipment entry replaces any item equipped in the slot, and
                            // one unit is taken from its count.
                            if (equipId == -1 && player.equipped[slot] != -1) {
                                player.unequip(slot);
                            } else {
                                Equipment target = GameData.equipment[equipId];
                                if (target.statValues[0] <= player.getStat(0)) {
                                    if (player.equipped[slot] != -1) {
                                        player.unequip(slot);
                                    }

                                    player.equipped[slot] = target.id;
                                    GameData.equipment[equipId].removeCount(1);
                                }
                            }

                            // Equipping an item whose name is in this fixed list switches the
                            // player to hero sheet 1.
                            String[] names = new String[]{"Xia Ji Chek", "Ji Ting-Kwong", "Ji biển"};

                            for(int i = 0; i < names.length; ++i) {
                                if (names[i].equals(selected.name)) {
                                    GameData.player.heroSheetIndex = 1;
                                    GameData.player.setHeroSheet(GameData.player.heroSheetIndex);
                                    break;
                                }
                            }

                            // Count changes can drop the item from the rebuilt list. The index is
                            // clamped to the new last item, or 0 when empty, and the page is
                            // recomputed. updateDetail restarts the scroll, and its text is then
                            // replaced by the confirmation message.
                            this.collectItems();
                            if (this.itemIndex > this.listItems.size() - 1) {
                                this.itemIndex = Math.max(0, this.listItems.size() - 1);
                                this.pageIndex = this.itemIndex / 8;
                            }
                            this.updateDetail();
                            this.setTextLines("Đã được trang bị");
                            break;
                        }

                        this.setTextLines("Trang bị không phù hợp với nhân vật");
                    }
                    break;
                }

                if (!GameData.isSoftKeyLeft() && !GameData.isSoftRightPressed()) {
                    break;
                }

                this.setMode(5);
                break;

            case 2:
                if (GameData.isLeftPressed()) {
                    // Left and right cycle skills with wrap-around at both ends, and each move
                    // reloads the description.
                    this.skillIndex--;
                    if (this.skillIndex < 0) {
                        this.skillIndex = this.skillCount - 1;
                    }

                    this.showSkill();
                    break;
                }

                if (GameData.isRightPressed()) {
                    this.skillIndex++;
                    if (this.skillIndex > this.skillCount - 1) {
                        this.skillIndex = 0;
                    }

                    this.showSkill();
                    break;
                }

                if (!GameData.isSoftKeyLeft() && !GameData.isSoftRightPressed()) {
                    break;
                }

                this.setMode(5);
                break;

            case 4:
                if (this.showHelp) {
                    // In help, paging is clamped to 0 through MainMenu.helpPageCount - 1. Confirm
                    // or either soft key resets the page and goes to the main menu, not back to
                    // the settings list.
                    if (GameData.isUpPressed() || GameData.isLeftPressed()) {
                        if (this.owner.titleScreen.helpPage > 0) {
                            this.owner.titleScreen.helpPage--;
                        }
                        break;
                    }

                    if (GameData.isDownPressed() || GameData.isRightPressed()) {
                        if (this.owner.titleScreen.helpPage < MainMenu.helpPageCount - 1) {
                            this.owner.titleScreen.helpPage++;
                        }
                        break;
                    }

                    if (GameData.isFirePressed() || GameData.isSoftLeftPressed() || GameData.isSoftRightPressed()) {
                        this.owner.titleScreen.helpPage = 0;
                        this.setMode(5);
                        break;
                    }
                } else {
                    // Up and down wrap around the six settings entries.
                    if (GameData.isUpPressed()) {
                        this.subIndex--;
                        if (this.subIndex < 0) {
                            this.subIndex = this.menuItems.length - 1;
                        }
                        break;
                    }

                    if (GameData.isDownPressed()) {
                        this.subIndex++;
                        if (this.subIndex > this.menuItems.length - 1) {
                            this.subIndex = 0;
                        }
                        break;
                    }

                    // Confirm runs the highlighted entry: 0 resumes via the owner, 1 toggles sound
                    // and starts or stops music to match, 2 and 3 open the save and load lists, 4
                    // shows help, and 5 switches the owner to state 1 with the title screen in
                    // state 3.
                    if (GameData.isFirePressed() || GameData.isSoftKeyLeft()) {
                        switch(this.subIndex) {
                            case 0:
                                this.owner.returnToPreviousState(-1);
                                break;
                            case 1:
                                if (GameData.soundOn) {
                                    GameData.soundOn = false;
                                    this.owner.stopMusic();
                                } else {
                                    GameData.soundOn = true;
                                    this.owner.startMusic();
                                }
                                break;
                            case 2:
                                this.setMode(6);
                                break;
                            case 3:
                                this.setMode(7);
                                break;
                            case 4:
                                this.showHelp = true;
                                break;
                            case 5:
                                this.owner.changeState(1, -1);
                                this.owner.titleScreen.state = 3;
                        }
                    } else if (GameData.isSoftRightPressed()) {
                        this.setMode(5);
                        break;
                    }
                }
                break;

            case 5: {
                // Up and down wrap over every label in menuLabels. Confirm opens the sub-screen
                // whose mode number equals the cursor, and the right soft key resumes the game.
                if (GameData.isUpPressed()) {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = MenuLabels.menuLabels.length - 1;
                    }
                    break;
                }

                if (GameData.isDownPressed()) {
                    this.cursor++;
                    if (this.cursor > MenuLabels.menuLabels.length - 1) {
                        this.cursor = 0;
                    }
                    break;
                }

                if (GameData.isFirePressed() || GameData.isSoftKeyLeft()) {
                    switch(this.cursor) {
                        case 0:
                            this.setMode(0);
                            break;
                        case 1:
                            this.setMode(1);
                            break;
                        case 2:
                            this.setMode(2);
                            break;
                        case 3:
                            this.setMode(3);
                            break;
                        case 4:
                            this.setMode(4);
                    }
                    break;
                }

                if (GameData.isSoftRightPressed()) {
                    this.owner.returnToPreviousState(-1);
                    break;
                }

                break;
            }
            case 6: {
                if (GameData.isLeftPressed() || GameData.isUpPressed()) {
                    // Adding 2 mod 3 steps back one slot without going negative, so 0 goes to 2.
                    this.slotIndex = (this.slotIndex + 2) % 3;
                    break;
                }

                if (GameData.isRightPressed() || GameData.isDownPressed()) {
                    this.slotIndex = (this.slotIndex + 1) % 3;
                    break;
                }

                if (GameData.isFirePressed() || GameData.isSoftLeftPressed()) {
                    // Saving onto a slot that already has data opens the overwrite popup, mode 8.
                    // An empty slot is written at once and the list stays open.
                    if (GameData.saveSlotExists[this.slotIndex]) {
                        this.slotEmpty = false;
                        this.setMode(8);
                        break;
                    }

                    this.slotEmpty = true;
                    GameLoader.saveToSlot(this.owner, this.slotIndex);
                    break;
                }

                if (GameData.isSoftRightPressed()) {
                    this.setMode(4);
                    break;
                }

                break;
            }
            case 7: {
                if (GameData.isLeftPressed() || GameData.isUpPressed()) {
                    this.slotIndex = (this.slotIndex + 2) % 3;
                    break;
                }

                if (GameData.isRightPressed() || GameData.isDownPressed()) {
                    this.slotIndex = (this.slotIndex + 1) % 3;
                    break;
                }

                if (GameData.isFirePressed() || GameData.isSoftLeftPressed()) {
                    // Loading an existing slot hands off to GameLoader. An empty slot opens mode
                    // 8, which shows the empty-slot message.
                    if (GameData.saveSlotExists[this.slotIndex]) {
                        this.slotEmpty = false;
                        GameLoader.loadGame(this.owner, this.slotIndex);
                        break;
                    }

                    this.slotEmpty = true;
                    this.setMode(8);
                    break;
                }

                if (GameData.isSoftRightPressed()) {
                    this.setMode(4);
                    break;
                }

                break;
            }
            case 8:
                // On the load side, confirm or the right soft key returns to the load list. On the
                // save side, confirm writes the slot and the right soft key cancels, and both then
                // reopen the save list. Other keys leave the popup up.
                if (GameData.isFirePressed() || GameData.isSoftLeftPressed()) {
                    if (this.loadView) {
                        this.setMode(7);
                        break;
                    }

                    GameLoader.saveToSlot(this.owner, this.slotIndex);
                } else {
                    if (!GameData.isSoftRightPressed()) {
                        break;
                    }

                    if (this.loadView) {
                        this.setMode(7);
                        break;
                    }
                }

                this.setMode(6);
                break;

            default:
                break;
        }

        // Clearing here means each press is acted on by one update call at most.
        GameScreen.clearKeyState();
    }

    /**
     * Drops layouts and lists and releases both animation sheets. start must run again before
     * paint or update, because setMode and paint read frames from the sheets. skillIcon is kept.
     */
    public final void stop() {
        this.layoutMain = null;
        this.layoutRects = null;
        this.layoutPopup = null;
        this.ringIcons.release();
        this.ringIcons = null;
        this.panels.release();
        this.panels = null;
        this.listItems = null;
        this.menuItems = null;
        this.textLines = null;
    }
}
