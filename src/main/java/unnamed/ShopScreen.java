/*
 * Runs a shop with a buy/sell/cancel menu and a paged item grid, drawn over the owner's map
 * screen. start() must run before setState(), because setState() reads layout regions from the
 * animation resource that start() loads, and stop() releases that resource and the images.
 * update() reads keys, moves the cursor and page, changes gold and inventory counts in GameData
 * and switches state through setState(), which rebuilds the item list and hint. paint() then draws
 * the current state: 11 is the menu, 2 buying, 5 selling, 8 the short-of-gold notice and 9 the
 * sell confirmation.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen
  implements Screen
{
  /**
   * Current mode (11, 2, 5, 8 or 9); it is assigned only in setState().
   */
  private int state;
  /**
   * Menu cursor, kept in 0..menuLabels.length-1 and wrapping at both ends; it also picks the title
   * label drawn above the grid.
   */
  private int selectedButton = 0;
  private final String[] menuLabels = { "Mua", "Bán", "Hủy" };
  
  private CachedAnimation resources;
  /**
   * Shop stock; it must be assigned before entering state 2, and stop() clears it.
   */
  public BaseItem[] items;
  /**
   * Items shown in the grid: the shop stock when buying, owned items when selling.
   */
  private Vector visibleItems = new Vector();
  
  /**
   * Regions of the current frame as offsets from the screen center; in the grid frame, 0 is the
   * hint box, 1 the gold readout, 2-16 the item cells, 17-31 the matching cursor boxes and 32 the
   * scroll track.
   */
  private HitBox[] layout;
  private HitBox[] dialogLayout;
  /**
   * Index into visibleItems of the highlighted item; its cell on the page is selectedIndex % 15.
   */
  private int selectedIndex;
  private String[] hintLines;
  private GameScreen owner;
  public static Image iconImage;
  private static Image[] numberImages;
  /**
   * Page of 15 cells on show, covering items 15*pageIndex through 15*pageIndex+14.
   */
  private int pageIndex;
  /**
   * Pixels the hint text has scrolled up; paintHint() advances it and wraps it.
   */
  private int scrollOffset = 0;
  private int hintLineCount = 0;
  
  public ShopScreen(GameScreen owner)
  {
    this.owner = owner;
  }
  
  /**
   * Clears the hint and layout, then loads regions for the new state. Entering 2 or 5 rebuilds
   * visibleItems and resets selection and page to 0, while 8 and 9 keep the list and selection so
   * the dialog still refers to the chosen item.
   */
  public final void setState(int newState)
  {
    state = newState;
    hintLines = null;
    layout = null;
   
    // The dialog regions are refreshed on every state change, whatever the new state is.
    dialogLayout = resources.getFrameAt(10).getRegions();
 
   
    switch (newState) {
      case 5: 
        layout = resources.getFrameAt(6).getRegions();
        selectedIndex = (pageIndex = 0);
        // stop() nulls the list, so it is recreated when the shop is opened again.
        if (visibleItems == null)
          visibleItems = new Vector();
        loadSellableItems();
        updateHint();
        return;
      case 2: 
        layout = resources.getFrameAt(6).getRegions();
        selectedIndex = (pageIndex = 0);
        if (visibleItems == null)
          visibleItems = new Vector();
        loadShopStock();
        updateHint();
        return;
      
      case 9: 
        layout = resources.getFrameAt(6).getRegions();
        break;

      case 8: 
        layout = resources.getFrameAt(6).getRegions();
        return;
      case 11: 
        // Returning to the menu always highlights the first option.
        selectedButton = 0;
        layout = resources.getFrameAt(5).getRegions();
        return;
      default: 
        break;
    }
  }
  
  private void loadShopStock()
  {
    if (visibleItems.size() > 0)
      visibleItems.removeAllElements();
    for (int i = 0; i < items.length; i++) {
      visibleItems.addElement(items[i]);
    }
  }
  
  /**
   * Lists owned items whose count is above zero: equipment first, then potions, then materials;
   * quest items are never offered for sale.
   */
  private void loadSellableItems()
  {
    if (visibleItems.size() > 0)
      visibleItems.removeAllElements();
    for (int i = 0; i < GameData.equipment.length; i++) {
      if (GameData.equipment[i].getCount() > 0) {
        visibleItems.addElement(GameData.equipment[i]);
      }
    }
    for (int i = 0; i < GameData.potions.length; i++) {
      if (GameData.potions[i].getCount() > 0) {
        visibleItems.addElement(GameData.potions[i]);
      }
    }
    for (int i = 0; i < GameData.materials.length; i++) {
      if (GameData.materials[i].getCount() > 0) {
        visibleItems.addElement(GameData.materials[i]);
      }
    }
  }
  
  /**
   * Layout regions are offsets from the screen center, so they are shifted by half the screen size
   * before clipping.
   */
  private void setClipRect(Graphics g, int x, int y, int width, int height)
  {
    g.setClip(GameData.screenWidth / 2 + x, GameData.screenHeight / 2 + y, width, height);
  }
  
  public final void paint(Graphics g)
  {
    // The map is drawn first as the backdrop for every state.
    owner.mapScreen.paint(g);
    switch (state) {
     
      // Grid states 2, 5, 8 and 9 draw the frame, title, gold, the current page of icons, the
      // cursor and the scroll bar, then the state's hint or dialog.
      default:
        resources.getFrameAt(6).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        // The region three from the end holds the title, which shows the menu label used to enter
        // the grid.
        drawLabel(g, GameData.smallFont, 9544301, menuLabels[selectedButton], layout.length - 3);
        int currentGold = GameData.gold;
        int goldX = GameData.screenWidth / 2 + (layout[1].x + layout[1].width);
        drawNumber(g, currentGold, goldX, GameData.screenHeight / 2 + layout[1].y + layout[1].height, 0);
        int firstItemIndex = 15 * pageIndex;
        int lastItemIndex = (pageIndex + 1) * 15;
        // Stops at the end of the list, so a partial last page draws fewer cells.
        int rightLimit = lastItemIndex < visibleItems.size() ? lastItemIndex : visibleItems.size();
        for (int i = firstItemIndex; i < rightLimit; i++) {
          int slot = i % 15 + 2;
          // The icon sheet is a strip of 21 equal-width cells and the item's value picks the cell;
          // value 4 on a 210-pixel-wide sheet reads from x=40.
          int iconWidth = iconImage.getWidth() / 21;
          int iconHeight = iconImage.getHeight();
          
          int iconX = GameData.screenWidth / 2 + layout[slot].x;
          int iconY = GameData.screenHeight / 2 + layout[slot].y;
          int iconSrcX = iconWidth * ((BaseItem)visibleItems.elementAt(i)).value;
          Draw.drawRegion(g, iconImage, iconX, iconY, iconSrcX, 0, iconWidth, iconHeight);
          

          // Owned counts are drawn only while selling, at the cell's bottom-right corner.
          if ((state == 5) || (state == 9))
            drawNumber(g, ((BaseItem) (visibleItems.elementAt(i))).getCount(), 
                    iconX + layout[slot].width, iconY + layout[slot].height, 1);

        }
        // Cursor boxes sit 15 slots after the item cells, so page position 7 uses slot 24.
        int cursorSlot = selectedIndex % 15 + 15 + 2;

        g.setColor(65280);

        g.drawRect(GameData.screenWidth / 2 + layout[cursorSlot].x, GameData.screenHeight / 2 + layout[cursorSlot].y, layout[cursorSlot].width, layout[cursorSlot].height);
        int itemCount = visibleItems.size();
        if (itemCount > 0) {
          // Rows are five cells wide and the row count rounds up, so 12 items give 3 rows.
          int numberOfRows = (itemCount % 5 == 0) ? itemCount / 5 : itemCount / 5 + 1;
          // The thumb is one row's share of the track and moves down one share per row; with a
          // 60-pixel track and 3 rows, selection 7 (row 1) gives a 20-pixel thumb placed 20 pixels
          // down.
          int scrollBarHeight = layout[32].height / numberOfRows;
          int scrollX = GameData.screenWidth / 2 + layout[32].x + 1;
          int scrollY = GameData.screenHeight / 2 + layout[32].y + selectedIndex / 5 * scrollBarHeight;
          setClipRect(g, layout[32].x, layout[32].y, layout[32].width, layout[32].height);
          g.setColor(-6846896);
          g.fillRect(scrollX, scrollY, 1, scrollBarHeight);
          g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        }
        
        // The notice and the confirmation draw their dialog on top of the grid and hint.
        switch (state) {
          case 5:
          case 2:
            paintHint(g);
            return;
          case 8: 
            paintHint(g);
            drawWrappedText(g, GameData.smallFont, 9544301, "Thiếu tiền");
            return;
          case 9: 
            paintHint(g);
            drawWrappedText(g, GameData.smallFont, 9544301, "Xác định bán?");
            return;
        }
        return;
      // Menu: the cursor frame goes on region selectedButton+3 and the three labels on regions
      // 0-2, the highlighted one in a different color.
      case 11: 
        resources.getFrameAt(5).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        
         TileLayer cursorFrame = resources.getFrameAt(11);
         int cursorX = GameData.screenWidth / 2 + layout[(selectedButton + menuLabels.length)].x;
         int cursorY = layout[(selectedButton + menuLabels.length)].y;
         cursorFrame.paint(g, cursorX, GameData.screenHeight / 2 + cursorY);
    
         g.setFont(GameData.smallFont);
         for (int i = 0; i < menuLabels.length; i++) {
            drawLabel(g, GameData.smallFont, selectedButton == i ? 2632989 : 9544301, menuLabels[i], i);
          }
        return;

    }
  }
  
  /**
   * Scrolls the hint up two pixels per paint: lines start just below the box and rise, and once
   * the offset passes the box height plus all lines the text has left the top and restarts; with a
   * 40-pixel box, 3 lines and a 12-pixel font that happens past 76 pixels.
   */
  private void paintHint(Graphics g)
  {
    g.setFont(GameData.smallFont);
    g.setColor(-7232915);
    int positionX = GameData.screenWidth / 2 + layout[0].x + 10;
    int positionY = GameData.screenHeight / 2 + layout[0].y + 5;
    scrollOffset += 2;
    if (scrollOffset > layout[0].height + hintLineCount * GameData.fontHeight) {
      scrollOffset = 0;
    }
    
    setClipRect(g, layout[0].x, layout[0].y, 
                       layout[0].width, layout[0].height);

    int j = 0;
    // hintLines is null until a hint has been set, for example while the list is empty.
    while ((hintLines != null) && (j < hintLines.length)) {
      g.drawString(hintLines[j], positionX, positionY + layout[0].height + j * GameData.fontHeight - scrollOffset, 0);
      j++;
    }
    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
  }
  
  /**
   * Clips to the region and centers the text vertically: (screenHeight + h - fontHeight) / 2 + y
   * is the region's top plus half the space left by one line. Horizontally it centers on the
   * screen, not on the region.
   */
  private void drawLabel(Graphics g, Font font, int color, String text, int index)
  {
    setClipRect(g, layout[index].x, layout[index].y, 
                       layout[index].width, layout[index].height);
    g.setFont(font);
    g.setColor(color);
    int centerX = GameData.screenWidth >> 1;
    int textY = ((GameData.screenHeight + layout[index].height) - GameData.smallFont.getHeight() >> 1) + 
            layout[index].y;
    g.drawString(text, centerX, textY, Graphics.TOP | Graphics.HCENTER);
    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
  }
  
  /**
   * Draws the dialog frame, wraps the text to its first region's width and centers the block
   * vertically; centering counts font height plus one per line, while lines are spaced by
   * GameData.fontHeight.
   */
  private void drawWrappedText(Graphics g, Font font, int color, String text) {
    
    resources.getFrameAt(10).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
    setClipRect(g, dialogLayout[0].x, dialogLayout[0].y, dialogLayout[0].width, dialogLayout[0].height);
    g.setFont(font);
    g.setColor(color);
    String[] lines = Util.wrapText(font, text, dialogLayout[0].width);
    int lineGap = font.getHeight() + 1;
    int centerX = GameData.screenWidth >> 1;
    int top = GameData.screenHeight + dialogLayout[0].height - lineGap * lines.length >> 1;
    
    for (int i = 0; i < lines.length; i++) {
      g.drawString(lines[i], centerX, top + dialogLayout[0].y + i * GameData.fontHeight, Graphics.TOP | Graphics.HCENTER);
    }
    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
  }
  
  /**
   * Shows the selected item's description and restarts the scroll; an empty list or out-of-range
   * index leaves the previous hint in place.
   */
  private void updateHint()
  {
    if ((visibleItems == null) || (selectedIndex < 0) || (selectedIndex >= visibleItems.size()))
    {
      return;
    }
    
    scrollOffset = 0;
    setHintText(((BaseItem)visibleItems.elementAt(selectedIndex)).toString());
  }
  
  private void setHintText(String text)
  {
    // The 20 pixels left out give 10 pixels of margin each side, matching the 10-pixel x offset in
    // paintHint().
    hintLines = Util.wrapText(GameData.smallFont, text, layout[0].width - 20);
    hintLineCount = hintLines.length;
  }
  
  /**
   * Handles the key action for the current state, then clears the key state so the same press is
   * not handled again on the next frame.
   */
  public final void update()
  {
    
    switch (state) {
      case 11: 
        if (GameData.isUpPressed()) {
          selectedButton -= 1;
          if (selectedButton < 0)
            selectedButton = (menuLabels.length - 1);
        } else if (GameData.isDownPressed()) {
            selectedButton += 1;
          if (selectedButton > menuLabels.length - 1)
            selectedButton = 0;
        } else if (GameData.isSoftKeyLeft()||GameData.isFirePressed()) {
          // Buy and sell open their grids; cancel, like the right soft key, hands control back to
          // the owner.
          switch (selectedButton) {
            case 0: 
              setState(2);
              break;
            case 1: 
              setState(5);
              break;
            case 2: 
              owner.returnToPreviousState(-1);
              break;
          }
        } else if(GameData.isSoftRightPressed()){
            owner.returnToPreviousState(-1);
        }
        break;
      case 5:
        if (GameData.isUpPressed()) {
          // In the sell grid each move is skipped while nothing is owned, since the list is then
          // empty.
          if (visibleItems.size() == 0)
              break;
          selectedIndex -= 5;
          if (selectedIndex < 0)
            selectedIndex = 0;
          // Moving up from row 0 of a page lands in row 2 (positions 10-14) of the previous page,
          // so 17 to 12 turns page 1 into page 0; clamping to 0 on the first page leaves the page
          // alone.
          if ((selectedIndex % 15 >= 10) && (selectedIndex % 15 <= 14)) {
            pageIndex -= 1;
            if (pageIndex < 0)
              pageIndex = 0;
          }
          updateHint();
        } else if (GameData.isDownPressed()){
          if (visibleItems.size() == 0) break;
          selectedIndex += 5;
          if (selectedIndex > visibleItems.size() - 1)
            selectedIndex = (visibleItems.size() - 1);
          // Landing in row 0 (positions 0-4) means a new page began, so 12 to 17 turns page 0 into
          // page 1; when the clamp keeps the cursor on its page, as 12 to 13 in a 14-item list,
          // the page stays.
          if ((selectedIndex % 15 >= 0) && (selectedIndex % 15 <= 4)) {
            pageIndex += 1;
            // The page is kept at or below size / 15.
            if (pageIndex > visibleItems.size() / 15)
              pageIndex = (visibleItems.size() / 15);
          }
          updateHint();
        } else if (GameData.isLeftPressed()){
          if (visibleItems.size() == 0) break;
          selectedIndex -= 1;
          if (selectedIndex < 0)
            selectedIndex = 0;
          // Position 14 after stepping left means the cursor crossed back onto the previous page.
          if (selectedIndex % 15 == 14) {
            pageIndex -= 1;
            if (pageIndex < 0)
              pageIndex = 0;
          }
          updateHint();
        } else if (GameData.isRightPressed()){
          if (visibleItems.size() == 0) {
                break;
          }
          selectedIndex += 1;
          if (selectedIndex > visibleItems.size() - 1)
            selectedIndex = (visibleItems.size() - 1);
          // Position 0 after stepping right means the cursor crossed onto the next page.
          if (selectedIndex % 15 == 0) {
            pageIndex += 1;
            if (pageIndex > visibleItems.size() / 15)
              pageIndex = (visibleItems.size() / 15);
          }
          updateHint();
        } else if (GameData.isFirePressed() || GameData.isSoftKeyLeft()) {
          if (visibleItems.size() == 0) {
                break;
            }     
          // A sale goes through the confirmation state first.
          setState(9);
        } else if (GameData.isSoftRightPressed() ) {
          setState(11);
        }
        
        break;
       
      
      
    
      // Buy grid: the same cursor and paging rules as the sell grid.
      case 2: 
        if (GameData.isUpPressed()) {
          selectedIndex -= 5;
          if (selectedIndex < 0)
            selectedIndex = 0;
          if ((selectedIndex % 15 >= 10) && (selectedIndex % 15 <= 14)) {
            pageIndex -= 1;
            if (pageIndex < 0)
              pageIndex = 0;
          }
          updateHint();
        } else if (GameData.isDownPressed()) {
          selectedIndex += 5;
          if (selectedIndex > visibleItems.size() - 1)
            selectedIndex = (visibleItems.size() - 1);
          if ((selectedIndex % 15 >= 0) && (selectedIndex % 15 <= 4)) {
            pageIndex += 1;
            if (pageIndex > visibleItems.size() / 15) {
              pageIndex = (visibleItems.size() / 15);
            }
          }
          updateHint();
        } else if (GameData.isLeftPressed()) {
          selectedIndex -= 1;
          if (selectedIndex < 0)
            selectedIndex = 0;
          if (selectedIndex % 15 == 14) {
            pageIndex -= 1;
            if (pageIndex < 0)
              pageIndex = 0;
          }
          updateHint();
        } else if (GameData.isRightPressed()){
          selectedIndex += 1;
          if (selectedIndex > visibleItems.size() - 1)
            selectedIndex = (visibleItems.size() - 1);
          if (selectedIndex % 15 == 0) {
            pageIndex += 1;
            if (pageIndex > visibleItems.size() / 15) {
              pageIndex = (visibleItems.size() / 15);
            }
          }
          updateHint();
        } else if (GameData.isFirePressed() || GameData.isSoftKeyLeft()) {
          // A purchase needs enough gold and fewer than 99 owned; it costs the price and adds one
          // to the GameData array picked by category (0 potions, 1 equipment, 2 quest items, 3
          // materials) at the item's id.
          BaseItem item = (BaseItem)visibleItems.elementAt(selectedIndex);
          if (GameData.gold >= item.price) 
          {
            if (item.getCount() < 99) {
              GameData.gold -= item.price;
              switch (item.category) {
                case 0: 
                  GameData.potions[item.id].addCount(1);
                  break;
                case 1: 
                  GameData.equipment[item.id].addCount(1);
                  break;
                case 2: 
                  GameData.questItems[item.id].addCount(1);
                  break;
                case 3: 
                  GameData.materials[item.id].addCount(1);
                  break;
              }

            }
            else{
                // At the cap nothing is charged and the hint shows a notice instead.
                setHintText("Đã đạt đến số lượng tối đa");
            }
          }
          else setState(8);

        }else if(GameData.isSoftRightPressed()){
            setState(11);
        }
        
        break;
      // Either soft key leaves the short-of-gold notice for the buy grid.
      case 8:
        if (GameData.isSoftKeyLeft()) {
          setState(2);
        } else if (GameData.isSoftRightPressed()) {
            setState(2);
        }
        
        break;
      case 9:
        if (GameData.isSoftKeyLeft() || GameData.isFirePressed())  {
          BaseItem item = (BaseItem)visibleItems.elementAt(selectedIndex);
          // Confirming sells the whole stack: materials pay a hundredth of the price per unit and
          // others a tenth, using integer division, so price 250 with count 3 gives 6 gold for
          // materials and 75 otherwise.
          if (item.category == 3) {
            GameData.gold += item.price / 10 / 10 * item.getCount();
          } else {
            GameData.gold += item.price / 10 * item.getCount();
          }
          // Gold is capped at 99999999 after the sale.
          if (GameData.gold >= 99999999) {
            GameData.gold = 99999999;
          }
          switch (item.category) {
            case 0: 
              GameData.potions[item.id].removeCount(item.getCount());
              break;
            case 1: 
              GameData.equipment[item.id].removeCount(item.getCount());
              break;
            case 3: 
              GameData.materials[item.id].removeCount(item.getCount());
            
          }
          // Returning to state 5 rebuilds the sellable list, which drops the sold item and resets
          // the cursor.
          setState(5);
        }
        else if(GameData.isSoftRightPressed()){
            setState(5);
        }
        break;
        
    }
    GameScreen.clearKeyState();
  }
  
  /**
   * Loads the shop animation once, and the shared digit and icon images if missing; this must run
   * before setState().
   */
  public final void start()
  {
    if (resources == null) {
      resources = new CachedAnimation("/U_Icon00");
    }
    loadImages();
  }
  
  /**
   * Drops the resource and lists; setState() recreates visibleItems, but items must be assigned
   * again before buying.
   */
  public final void stop()
  {
    hintLines = null;
    resources.release();
    resources = null;
    layout = null;
    dialogLayout = null;
    visibleItems = null;
    items = null;
    releaseImages();
  }
  
  /**
   * Draws value right-aligned with its bottom-right corner at (x, y), least significant digit
   * first, each cut from a strip where digit d starts d cells in. Mode 0 uses 8x10 cells from the
   * money strip and any other mode 5x7 cells, so 305 in mode 0 draws 5, 0 and 3 starting at x-8,
   * x-16 and x-24.
   */
  public static void drawNumber(Graphics g, int value, int x, int y, int mode)
  {
    int characterWidth = 0;
    int characterHeight = 0;
    int remaining = value;
    int digitCount = 0;
    int digitX = 0;
    int digitY = 0;
    int digit = 0;
    if (mode == 0) {
      characterWidth = 8;
      characterHeight = 10;
    } else {
      characterWidth = 5;
      characterHeight = 7;
    }
    x -= characterWidth;
    y -= characterHeight;
    // The do-while draws a single 0 when the value is 0.
    do {

      digit = remaining % 10;
      remaining /= 10;
      
      digitX = x - digitCount * characterWidth;
      digitY = y;
      g.setClip(digitX, digitY, characterWidth, characterHeight);
      // Shifting the strip left by digit cells brings the wanted digit under the one-cell clip.
      g.drawImage(numberImages[mode], digitX - digit * characterWidth, digitY, 0);
      digitCount++;
    } while (remaining > 0);
    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
  }
  
  /**
   * Clears the shared static images; loadImages() must run again before anything draws with them.
   */
  public static void releaseImages()
  {
    for (int i = 0; i < numberImages.length; i++) {
      numberImages[i] = null;
    }
    numberImages = null;
    iconImage = null;
  }
  
  /**
   * Loads each shared image only if it is not already loaded.
   */
  public static void loadImages()
  {
    if (numberImages == null)
    {
      numberImages = new Image[2];
      numberImages[0] = Util.loadImage("/money.png");
      numberImages[1] = Util.loadImage("/numb.png");
    }
    if (iconImage == null) {
      iconImage = Util.loadImage("/icons.png");
    }
  }
}
