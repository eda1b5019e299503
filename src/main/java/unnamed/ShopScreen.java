package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen
  implements GameScreen2
{
  private int state;
  private int selectedButton = 0;
  private final String[] menuLabels = { "Mua", "Bán", "Hủy" };
  
  private CachedAnimation resources;
  public BaseItem[] items;
  private Vector visibleItems = new Vector();
  
  private HitBox[] layout;
  private HitBox[] dialogLayout;
  private int selectedIndex;
  private String[] hintLines;
  private GameScreen owner;
  public static Image iconImage;
  private static Image[] numberImages;
  private int pageIndex;
  private int scrollOffset = 0;
  private int hintLineCount = 0;
  
  public ShopScreen(GameScreen owner)
  {
    this.owner = owner;
  }
  
  public final void setState(int newState)
  {
    state = newState;
    int screenState = newState;
    ShopScreen s = this;
    hintLines = null;
    s.layout = null;
   
    s.dialogLayout = s.resources.getFrameAt(10).getRegions();
 
   
    switch (screenState) {
      case 5: 
        s.layout =s.resources.getFrameAt(6).getRegions();
        s.selectedIndex = (s.pageIndex = 0);
        if (s.visibleItems == null)
          s.visibleItems = new Vector();
        s.loadFilteredItems();
        s.updateHint();
        return;
      case 2: 
        s.layout = s.resources.getFrameAt(6).getRegions();
        s.selectedIndex = (s.pageIndex = 0);
        if (s.visibleItems == null)
          s.visibleItems = new Vector();
        s.loadAllItems();
        s.updateHint();
        return;
      
      case 9: 
        s.layout = s.resources.getFrameAt(6).getRegions();
        break;

      case 8: 
        s.layout = s.resources.getFrameAt(6).getRegions();
        return;
      case 11: 
        s.selectedButton = 0;
        s.layout = s.resources.getFrameAt(5).getRegions();
        return;
      default: 
        break;
    }
  }
  
  private void loadAllItems()
  {
    if (visibleItems.size() > 0)
      visibleItems.removeAllElements();
    for (int i = 0; i < items.length; i++) {
      visibleItems.addElement(items[i]);
    }
  }
  
  private void loadFilteredItems()
  {
    if (visibleItems.size() > 0)
      visibleItems.removeAllElements();
    for (int i = 0; i < GameData.areas.length; i++) {
      if (GameData.areas[i].getCount() > 0) {
        visibleItems.addElement(GameData.areas[i]);
      }
    }
    for (int i = 0; i < GameData.maps.length; i++) {
      if (GameData.maps[i].getCount() > 0) {
        visibleItems.addElement(GameData.maps[i]);
      }
    }
    for (int i = 0; i < GameData.itemTypes.length; i++) {
      if (GameData.itemTypes[i].getCount() > 0) {
        visibleItems.addElement(GameData.itemTypes[i]);
      }
    }
  }
  
  private void setClipRect(Graphics g, int x, int y, int width, int height)
  {
    g.setClip(GameData.screenWidth / 2 + x, GameData.screenHeight / 2 + y, width, height);
  }
  
  public final void paint(Graphics g)
  {
    owner.mapScreen.paint(g);
    switch (state) {
     
      default:
        Graphics gfxMain = g;
        ShopScreen shopMain = this;
        Graphics gfxFrame = gfxMain;
        ShopScreen shopMain2 = this;

        shopMain2.resources.getFrameAt(6).paint(gfxFrame, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        shopMain2.drawLabel(gfxFrame, GameData.smallFont, 9544301, shopMain2.menuLabels[shopMain2.selectedButton], shopMain2.layout.length - 3);
        int currentGold = GameData.maxGold;
        int integer = shopMain.layout[1].x + shopMain.layout[1].width;
        int localx = GameData.screenWidth / 2 + integer;
        int localy = shopMain.layout[1].y;
        drawNumber(g, currentGold, localx, GameData.screenHeight / 2 + localy + shopMain.layout[1].height, 0);
        int firstItemIndex = 15 * pageIndex;
        int lastItemIndex = (pageIndex + 1) * 15;
        int rightLimit = lastItemIndex < visibleItems.size() ? lastItemIndex : visibleItems.size();
        for (int i = firstItemIndex; i < rightLimit; i++) {
          int slot = i % 15 + 2;
          int iconWidth = iconImage.getWidth() / 21;
          int iconHeight = iconImage.getHeight();
          
          integer = shopMain.layout[slot].x;
          localx = GameData.screenWidth / 2 + integer;
          localy = shopMain.layout[slot].y;
          int iconY = GameData.screenHeight / 2 + localy;
          int iconSrcX = iconWidth * ((BaseItem)shopMain.visibleItems.elementAt(i)).value;
          Draw.drawRegion(g, iconImage, localx, iconY, iconSrcX, 0, iconWidth, iconHeight);
          

          if ((state == 5) || (state == 9))
            drawNumber(g, ((BaseItem) (shopMain.visibleItems.elementAt(i))).getCount(), 
                    localx + shopMain.layout[slot].width, iconY + shopMain.layout[slot].height, 1);

        }
        int cursorSlot = shopMain.selectedIndex % 15 + 15 + 2;
        Graphics gfxRect = g;
        ShopScreen shopRect = shopMain;

        gfxRect.setColor(65280);

        integer = shopRect.layout[cursorSlot].x;
        localx = GameData.screenWidth / 2 + integer;
        localy = shopRect.layout[cursorSlot].y;
        gfxRect.drawRect(localx, GameData.screenHeight / 2 + localy, shopRect.layout[cursorSlot].width, shopRect.layout[cursorSlot].height);
        int currentIndex = visibleItems.size();
        Graphics gfxScrollX = g;
        ShopScreen shopScroll = shopMain;
        if (currentIndex > 0) {
          int numberOfRows = (currentIndex % 5 == 0) ? (int)(currentIndex / 5) : (int)(currentIndex / 5 + 1);
          int scrollBarHeight = shopScroll.layout[32].height / numberOfRows;
          integer = shopScroll.layout[32].x;
          int scrollX = GameData.screenWidth / 2 + integer + 1;
          localy = shopScroll.layout[32].y;
          int scrollY = GameData.screenHeight / 2 + localy + shopScroll.selectedIndex / 5 * scrollBarHeight;
          shopScroll.setClipRect(gfxScrollX, shopScroll.layout[32].x, shopScroll.layout[32].y, shopScroll.layout[32].width, shopScroll.layout[32].height);
          gfxScrollX.setColor(-6846896);
          gfxScrollX.fillRect(scrollX, scrollY, 1, scrollBarHeight);
          gfxScrollX.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        }
        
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
      case 11: 
        resources.getFrameAt(5).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        
         TileLayer cursorFrame = resources.getFrameAt(11);
         integer = layout[(selectedButton + menuLabels.length)].x;
         localx = GameData.screenWidth / 2 + integer;
         localy = layout[(selectedButton + menuLabels.length)].y;
         cursorFrame.paint(g, localx, GameData.screenHeight / 2 + localy);
    
         g.setFont(GameData.smallFont);
         for (int i = 0; i < menuLabels.length; i++) {
            drawLabel(g, GameData.smallFont, selectedButton == i ? 2632989 : 9544301, menuLabels[i], i);
          }
        return;

    }
  }
  
  private void paintHint(Graphics Pg)
  {
    Pg.setFont(GameData.smallFont);
    Pg.setColor(-7232915);
    int i = layout[0].x;
    int positionX = GameData.screenWidth / 2 + i + 10;
    int positionY = GameData.screenHeight / 2 + layout[0].y + 5;
    scrollOffset += 2;
    if (scrollOffset > layout[0].height + hintLineCount * GameData.fontHeight) {
      scrollOffset = 0;
    }
    
    setClipRect(Pg, layout[0].x, layout[0].y, 
                       layout[0].width, layout[0].height);

    int j = 0;
    while ((hintLines != null) && (j < hintLines.length)) {
      Pg.drawString(hintLines[j], positionX, positionY + layout[0].height + j * GameData.fontHeight - scrollOffset, 0);
      j++;
    }
    Pg.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
  }
  
  private void drawLabel(Graphics Pg, Font f, int color, String txt, int index)
  {
    setClipRect(Pg, layout[index].x, layout[index].y, 
                       layout[index].width, layout[index].height);
    Pg.setFont(f);
    Pg.setColor(color);
    int width = GameData.screenWidth >> 1;
    int height = ((GameData.screenHeight + layout[index].height) - GameData.smallFont.getHeight() >> 1) + 
            layout[index].y;
    Pg.drawString(txt, width, height, 17);
    Pg.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
  }
  
  private void drawWrappedText(Graphics Pg, Font f, int color, String text) {
    
    resources.getFrameAt(10).paint(Pg, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
    setClipRect(Pg, dialogLayout[0].x, dialogLayout[0].y, dialogLayout[0].width, dialogLayout[0].height);
    Pg.setFont(f);
    Pg.setColor(color);
    String[] Str2Arr = bz.wrapText(f, text, dialogLayout[0].width);
    int lineGap = f.getHeight() + 1;
    int lineWidth = GameData.screenWidth >> 1;
    int lineHeight = GameData.screenHeight + dialogLayout[0].height - lineGap * Str2Arr.length >> 1;
    
    for (int i = 0; i < Str2Arr.length; i++) {
      Pg.drawString(Str2Arr[i], lineWidth, lineHeight + dialogLayout[0].y + i * GameData.fontHeight, 17);
    }
    Pg.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
  }
  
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
    hintLines = bz.wrapText(GameData.smallFont, text, layout[0].width - 20);
    hintLineCount = hintLines.length;
  }
  
  public final void update()
  {
    
    switch (state) {
      case 11: 
        ShopScreen shopADE = this;
        if (GameData.isOkKey()) {
          shopADE.selectedButton -= 1;
          if (shopADE.selectedButton < 0)
            shopADE.selectedButton = (shopADE.menuLabels.length - 1);
        } else if (GameData.isCancelKey()) {
            shopADE.selectedButton += 1;
          if (shopADE.selectedButton > shopADE.menuLabels.length - 1)
            shopADE.selectedButton = 0;
        } else if (GameData.isSoftKeyRight()||GameData.isLeftKey()) {
          switch (shopADE.selectedButton) {
            case 0: 
              shopADE.setState(2);
              break;
            case 1: 
              shopADE.setState(5);
              break;
            case 2: 
              shopADE.owner.returnToPreviousState(-1);
              break;
          }
        } else if(GameData.isSoftKeyMenu()){
            shopADE.owner.returnToPreviousState(-1);
        }
        break;
      case 5:
        ShopScreen shopA2E = this;
        if (GameData.isOkKey()) {
          if (shopA2E.visibleItems.size() == 0)
              break;
          shopA2E.selectedIndex -= 5;
          if (shopA2E.selectedIndex < 0)
            shopA2E.selectedIndex = 0;
          if ((shopA2E.selectedIndex % 15 >= 10) && (shopA2E.selectedIndex % 15 <= 14)) {
            shopA2E.pageIndex -= 1;
            if (shopA2E.pageIndex < 0)
              shopA2E.pageIndex = 0;
          }
          shopA2E.updateHint();
        } else if (GameData.isCancelKey()){
          if (shopA2E.visibleItems.size() == 0) break;
          shopA2E.selectedIndex += 5;
          if (shopA2E.selectedIndex > shopA2E.visibleItems.size() - 1)
            shopA2E.selectedIndex = (shopA2E.visibleItems.size() - 1);
          if ((shopA2E.selectedIndex % 15 >= 0) && (shopA2E.selectedIndex % 15 <= 4)) {
            shopA2E.pageIndex += 1;
            if (shopA2E.pageIndex > shopA2E.visibleItems.size() / 15)
              shopA2E.pageIndex = (shopA2E.visibleItems.size() / 15);
          }
          shopA2E.updateHint();
        } else if (GameData.isUpKey()){
          if (shopA2E.visibleItems.size() == 0) break;
          shopA2E.selectedIndex -= 1;
          if (shopA2E.selectedIndex < 0)
            shopA2E.selectedIndex = 0;
          if (shopA2E.selectedIndex % 15 == 14) {
            shopA2E.pageIndex -= 1;
            if (shopA2E.pageIndex < 0)
              shopA2E.pageIndex = 0;
          }
          shopA2E.updateHint();
        } else if (GameData.isDownKey()){
          if (shopA2E.visibleItems.size() == 0) {
                break;
          }
          shopA2E.selectedIndex += 1;
          if (shopA2E.selectedIndex > shopA2E.visibleItems.size() - 1)
            shopA2E.selectedIndex = (shopA2E.visibleItems.size() - 1);
          if (shopA2E.selectedIndex % 15 == 0) {
            shopA2E.pageIndex += 1;
            if (shopA2E.pageIndex > shopA2E.visibleItems.size() / 15)
              shopA2E.pageIndex = (shopA2E.visibleItems.size() / 15);
          }
          shopA2E.updateHint();
        } else if (GameData.isLeftKey() || GameData.isSoftKeyRight()) {
          if (shopA2E.visibleItems.size() == 0) {
                break;
            }     
          shopA2E.setState(9);
        } else if (GameData.isSoftKeyMenu() ) {
          shopA2E.setState(11);
        }
        
        break;
       
      
      
    
      case 2: 
        ShopScreen shopA1E = this;
        if (GameData.isOkKey()) {
          shopA1E.selectedIndex -= 5;
          if (shopA1E.selectedIndex < 0)
            shopA1E.selectedIndex = 0;
          if ((shopA1E.selectedIndex % 15 >= 10) && (shopA1E.selectedIndex % 15 <= 14)) {
            shopA1E.pageIndex -= 1;
            if (shopA1E.pageIndex < 0)
              shopA1E.pageIndex = 0;
          }
          shopA1E.updateHint();
        } else if (GameData.isCancelKey()) {
          shopA1E.selectedIndex += 5;
          if (shopA1E.selectedIndex > shopA1E.visibleItems.size() - 1)
            shopA1E.selectedIndex = (shopA1E.visibleItems.size() - 1);
          if ((shopA1E.selectedIndex % 15 >= 0) && (shopA1E.selectedIndex % 15 <= 4)) {
            shopA1E.pageIndex += 1;
            if (shopA1E.pageIndex > shopA1E.visibleItems.size() / 15) {
              shopA1E.pageIndex = (shopA1E.visibleItems.size() / 15);
            }
          }
          shopA1E.updateHint();
        } else if (GameData.isUpKey()) {
          shopA1E.selectedIndex -= 1;
          if (shopA1E.selectedIndex < 0)
            shopA1E.selectedIndex = 0;
          if (shopA1E.selectedIndex % 15 == 14) {
            shopA1E.pageIndex -= 1;
            if (shopA1E.pageIndex < 0)
              shopA1E.pageIndex = 0;
          }
          shopA1E.updateHint();
        } else if (GameData.isDownKey()){
          shopA1E.selectedIndex += 1;
          if (shopA1E.selectedIndex > shopA1E.visibleItems.size() - 1)
            shopA1E.selectedIndex = (shopA1E.visibleItems.size() - 1);
          if (shopA1E.selectedIndex % 15 == 0) {
            shopA1E.pageIndex += 1;
            if (shopA1E.pageIndex > shopA1E.visibleItems.size() / 15) {
              shopA1E.pageIndex = (shopA1E.visibleItems.size() / 15);
            }
          }
          shopA1E.updateHint();
        } else if (GameData.isLeftKey() || GameData.isSoftKeyRight()) {
          BaseItem localItem = (BaseItem)shopA1E.visibleItems.elementAt(shopA1E.selectedIndex);
          if (GameData.maxGold >= localItem.price) 
          {
            if (localItem.getCount() < 99) {
              GameData.maxGold -= localItem.price;
              switch (localItem.category) {
                case 0: 
                  GameData.maps[localItem.id].addCount(1);
                  break;
                case 1: 
                  GameData.areas[localItem.id].addCount(1);
                  break;
                case 2: 
                  GameData.abilities[localItem.id].addCount(1);
                  break;
                case 3: 
                  GameData.itemTypes[localItem.id].addCount(1);
                  break;
              }

            }
            else{
                shopA1E.setHintText("Đã đạt đến số lượng tối đa");
            }
          }
          else shopA1E.setState(8);

        }else if(GameData.isSoftKeyMenu()){
            shopA1E.setState(11);
        }
        
        break;
      case 8:
        if (GameData.isSoftKeyRight()) {
          setState(2);
        } else if (GameData.isSoftKeyMenu()) {
            setState(2);
        }
        
        break;
      case 9:
        ShopScreen shopA3E = this;
        if (GameData.isSoftKeyRight() || GameData.isLeftKey())  {
          BaseItem itemsell = (BaseItem)shopA3E.visibleItems.elementAt(shopA3E.selectedIndex);
          if (itemsell.category == 3) {
            GameData.maxGold += itemsell.price / 10 / 10 * itemsell.getCount();
          } else {
            GameData.maxGold += itemsell.price / 10 * itemsell.getCount();
          }
          if (GameData.maxGold >= 99999999) {
            GameData.maxGold = 99999999;
          }
          switch (itemsell.category) {
            case 0: 
              GameData.maps[itemsell.id].removeCount(itemsell.getCount());
              break;
            case 1: 
              GameData.areas[itemsell.id].removeCount(itemsell.getCount());
              break;
            case 3: 
              GameData.itemTypes[itemsell.id].removeCount(itemsell.getCount());
            
          }
          shopA3E.setState(5);
        }
        else if(GameData.isSoftKeyMenu()){
            shopA3E.setState(5);
        }
        break;
        
    }
    GameScreen.clearKeyState();
  }
  
  public final void start()
  {
    if (resources == null) {
      resources = new CachedAnimation("/U_Icon00");
    }
    loadImages();
  }
  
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
  
  public static void drawNumber(Graphics g, int currentGold, int x, int y, int mode)
  {
    int characterWidth = 0;
    int characterHeight = 0;
    int temp = currentGold;
    int digitCount = 0;
    int scaleX = 0;
    int scaleY = 0;
    int offsetX = 0;
    if (mode == 0) {
      characterWidth = 8;
      characterHeight = 10;
    } else {
      characterWidth = 5;
      characterHeight = 7;
    }
    x -= characterWidth;
    y -= characterHeight;
    do {

      offsetX = temp % 10;
      temp /= 10;
      
      scaleX = x - digitCount * characterWidth;
      scaleY = y;
      g.setClip(scaleX, scaleY, characterWidth, characterHeight);
      g.drawImage(numberImages[mode], scaleX - offsetX * characterWidth, scaleY, 0);
      digitCount++;
    } while (temp > 0);
    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
  }
  
  public static void releaseImages()
  {
    for (int i = 0; i < numberImages.length; i++) {
      numberImages[i] = null;
    }
    numberImages = null;
    iconImage = null;
  }
  
  public static void loadImages()
  {
    if (numberImages == null)
    {
      numberImages = new Image[2];
      numberImages[0] = bz.loadImage("/money.png");
      numberImages[1] = bz.loadImage("/numb.png");
    }
    if (iconImage == null) {
      iconImage = bz.loadImage("/icons.png");
    }
  }
}
