/*
 * Runs gameplay on a loaded map. In normal play each update moves the actors, checks map events,
 * reads keys, spends fury on power-ups, advances combat and collects item drops. Each paint draws
 * the map, weather, effects, HUD, floating numbers and the kill counter over it. The static state
 * field picks the mode for both update and paint: 0 is normal play, 1 follows the player's death,
 * 2 is play whose soft keys raise a skip prompt, and 3 is that prompt. resetWorld creates the
 * players, so it must run before setActivePlayer, update, paint or the save methods, since those
 * index the players array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScene implements Screen {
    public static boolean paused = false;

    public GameScreen canvas;
    public TileMap level;
    /**
     * Combat manager holding bullets and effects; update advances it each frame and renderWorld
     * draws from its lists.
     */
    public BulletManager battle;

    private MenuScreen hud;
    /**
     * Party members; setActivePlayer makes one the leader and chains the others behind it.
     */
    private Player[] players;
    /**
     * Index of the leader in players; it is also written to and read back from saved state.
     */
    private int activeIndex;
    public Pathfinder actionHandler;

    /**
     * Play mode shared across the program. The constructor resets it to 0, and update and paint
     * both switch on it, so a value outside 0 to 3 makes both do nothing.
     */
    public static int state;
    /**
     * FloatingText items added elsewhere; renderWorld ages each one once per frame and removes it
     * when its age reaches its lifetime.
     */
    public static Vector floatingTexts = new Vector();
    /**
     * Set elsewhere to start the kill counter display; renderWorld clears it again after fifty
     * frames.
     */
    public static boolean showKillIcon;
    public static int killCount;
    /**
     * Frame counter for the kill icon, advanced by renderWorld from 0. Values above 40 slide the
     * icon to the right, and 50 ends the display.
     */
    public static int killIconTimer;

    /**
     * Loaded on the first frame the kill icon is shown and kept after that.
     */
    private Image killIcon;

    /**
     * Number of players that resetWorld allocates; the constructor fixes it at 1.
     */
    private int playerCount;

    /**
     * A rain streak's length in pixels is dropLength plus a random amount below dropRange;
     * setWeather sets both.
     */
    private int dropLength;
    private int dropRange;
    /**
     * Number of rain drops or snow flakes, derived by setWeather from the intensity.
     */
    private int dropCount;
    /**
     * Horizontal slant of the rain, copied from the wind value; each streak leans windSpeed tenths
     * of its length.
     */
    private int windSpeed;
    /**
     * Position and countdown of the splash drawn under each rain drop, one slot per drop. A slot
     * takes a new position when its timer reaches zero.
     */
    private int[] dropX;
    private int[] dropY;
    private int[] dropTimer;
    /**
     * Per-flake snow state in parallel arrays of dropCount entries: drift direction, position,
     * sideways step, fall speed and size.
     */
    private boolean[] flakeFlipH;
    private int[] flakeX;
    private int[] flakeY;
    private int[] flakeWindOffset;
    private int[] flakeDropSpeed;
    private int[] flakeSize;
    /**
     * 0 means no weather, 1 rain and 2 snow, as renderWorld and setWeather switch on it.
     */
    private int weatherType;
    private int weatherIntensity;
    private int weatherWind;
    /**
     * Gust state for snow: while windChangeTimer counts down, every flake shifts one pixel per
     * frame in windDirection.
     */
    private int windDirection;
    private int windChangeTimer;
    /**
     * Counter that steps by one modulo 19 per snow frame; each time it comes back to 0, some
     * flakes get new drift values.
     */
    private int windAmount;

    /**
     * Builds the helpers that refer back to this scene, then the tile map, and resets the shared
     * play mode. No players are created here, so resetWorld must run before gameplay.
     */
    public PlayScene(GameScreen canvas) {
        this.playerCount = 1;
        int[] windChoices = new int[]{100, 103, 106, 109, 112, 114, 116};

        this.canvas = canvas;
        this.actionHandler = new Pathfinder(this);
        this.battle = new BulletManager(this);
        this.hud = new MenuScreen(canvas);

        this.level = new TileMap(this);
        state = 0;
    }

    /**
     * Returns null until resetWorld has created the players array.
     */
    public final Sprite getActivePlayer() {
        return this.players == null ? null : this.players[this.activeIndex];
    }

    /**
     * Makes one player the leader and chains the rest behind it: each other player, in array
     * order, follows the one placed before it. With three players and index 1, player 0 follows
     * player 1 and player 2 follows player 0. The leader also becomes solid and the camera target.
     */
    public final void setActivePlayer(int playerIndex) {
        this.activeIndex = playerIndex;
        Player activeplayer = this.players[playerIndex];
        activeplayer.solid = true;
        activeplayer.setMode(0);
        activeplayer.setLeader(null);

        for(int i = 0; i < this.players.length; ++i) {
            if (playerIndex != i) {
                this.players[i].setMode(4);
                this.players[i].setLeader(activeplayer);
                activeplayer = this.players[i];
            }
        }

        GameData.cameraTargetId = playerIndex;
    }

    /**
     * Advances one frame according to the shared play mode. Modes 0 and 2 share most of their
     * steps, and updateGameplay handles mode 2.
     */
    public final void update() {
        switch (state) {
            case 0:
                // A dead player switches the scene to mode 1 at once, and the rest of this frame
                // is skipped.
                if (GameData.player.health <= 0) {
                    state = 1;
                    return;
                }

                hud.update();
                // The view follows the player only while no manual camera pan is pending.
                if (GameData.cameraPanX == 0 && GameData.cameraPanY == 0) {
                    level.centerOnPlayer();
                }                               
                updateActors();
                
                boolean mapObjectTriggered = true;
                if (GameData.playerControl) {
                    // Events are offered in list order, and the first whose trigger returns true
                    // ends the loop, so at most one event fires per frame. None are tried while
                    // the active player cannot act.
                    for (int i = 0; i < level.mapEvents.size(); ++i) {
                        MapEvent mo = (MapEvent) level.mapEvents.elementAt(i);

                        if (getActivePlayer().canAct() ? (mapObjectTriggered = mo.trigger(this)) : false) {
                            break;
                        }
                    }
                }

                if (GameData.playerControl && players[activeIndex].followCamera) {
                    // Centres the view on the player by scrolling to half a screen above and to
                    // the left of it. With a 240-pixel-wide screen and the player at x 400, the
                    // view starts at 280.
                    level.scrollTo(players[activeIndex].x - (GameData.screenWidth >> 1), players[activeIndex].y - (GameData.screenHeight >> 1));
                }
                
                if (GameData.playerControl) {
                    // Keys are read only while the player is idle: no step or counter running and
                    // not busy. Only the first matching key in this chain is handled per frame,
                    // with movement first, then fire, the soft keys and finally power-ups.
                    if (players[activeIndex].stepCount == 0 && players[activeIndex].counter == 0 && !(players[activeIndex].isBusy())) {

                        if(GameData.isUpPressed()){
                            players[activeIndex].stepUp(level, true);
                        } else if(GameData.isDownPressed()){
                            players[activeIndex].stepDown(level, true);
                        } else if(GameData.isLeftPressed()){
                            players[activeIndex].stepLeft(level, true);
                        } else if(GameData.isRightPressed()){
                            players[activeIndex].stepRight(level, true);
                        } else if(GameData.isFirePressed()){
                            players[activeIndex].onFirePressed(level);
                        }
                        else if(GameData.isSoftKeyLeft()){
                            // A fresh menu is built each time, before the canvas switches to state
                            // 6.
                            canvas.gameMenu= new GameMenu(canvas);
                            canvas.changeState(6, -1);
                        }
                        else if(GameData.isSoftRightPressed()){
                            canvas.changeState(9, -1);
                            Config.screenId=27;
                        }
                        else if ((GameData.getKeyIndex()) != -1) {
                            Player activePlayer = players[activeIndex];
                            ItemRecord powerUp=null;
                            // every full 100 points of fury unlocks the next power-up
                            if(activePlayer.fury>=100){
                                // Whole hundreds of fury choose the skill slot: fury 250 gives
                                // (250 - 50) / 100 = 2, so heroSkills[1] is used.
                                int furyDivider = (activePlayer.fury - (activePlayer.fury % 100)) / 100;
                                int pet = furyDivider - 1;
                                powerUp = GameData.heroSkills[pet];
                            }
                            
                            if (powerUp != null) {

                                // A power-up is used only from state 0 while no other cast is
                                // running; otherwise the key is ignored and fury is kept.
                                if (((activePlayer.state == 0) && !activePlayer.casting)) {
                                    // Effect type 1 fires a projectile that carries the skill's
                                    // animation. Other types strike chosen targets directly
                                    // through an EffectSprite.
                                    if (powerUp.effectType == 1) {
                                        activePlayer.state = 6;
                                        //Summons instance
                                        CachedAnimation animData = new CachedAnimation("/" + powerUp.animName);

                                        int direction = 0;

                                        // When the animation holds exactly four entries, the
                                        // projectile takes the player's facing. Levels 0 and 1
                                        // then put the player into state 1 with combo step 2, or
                                        // into state 7, instead of 6.
                                        if(animData.getCount()==4) {
                                            direction = activePlayer.direction;

                                            if (powerUp.level == 0) {
                                                activePlayer.state=1;
                                                activePlayer.comboStep=2;
                                            }
                                            else if (powerUp.level == 1) {
                                                activePlayer.state=7;
                                            }
                                        }
                                        
                                        // Damage is the player's stat 3 scaled by level: 120
                                        // percent at level 0, rising to 180 at level 3 and 220 at
                                        // level 4. Level 4 also turns on cinematic mode and
                                        // projectile drawing, and any other level keeps 100
                                        // percent.
                                        int baseStat = activePlayer.getStat(3);
                                        int scalePercent = 100;
                                        switch (powerUp.level){                                 
                                            case 0:
                                                scalePercent=120;
                                                break;
                                            case 1:
                                                scalePercent=140;
                                                break;        
                                            case 2:
                                                scalePercent=160;
                                                break;
                                            case 3:
                                                scalePercent=180;
                                                break;
                                            case 4:
                                                scalePercent=220;
                                                level.cinematic=true;
                                                level.drawProjectiles=true;
                                                break;
                                        }
                                        MovingEntity summonsProjectileInstance = new MovingEntity(activePlayer.x, activePlayer.y, 0, 0, 0, 0, baseStat, scalePercent, 1, 2, true,false,animData,direction);
                                        // The projectile starts at the player and records it as
                                        // caster before it goes to the battle manager.
                                        summonsProjectileInstance.caster=activePlayer;
                                        level.game.battle.add(summonsProjectileInstance, true);
					
					activePlayer.casting = true;
					// Only whole hundreds are spent: fury 250 drops to 50.
					activePlayer.fury = (activePlayer.fury % 100);
                                    } else {
                                        // Collects targets from the sprite list. When none
                                        // qualify, nothing is cast and fury stays unchanged.
                                        Vector targets = new Vector();

                                            //OBTAIN THE TARGETS-----------------------------------------------------------------------------
                                            for (Sprite actor = level.sprites.head; actor != null; actor = actor.next) {
                                                // A target must be another living CombatUnit that is
                                                // not a Guard. It must belong to a different
                                                // faction, with neither side in faction 2, and lie
                                                // inside the screen rectangle measured from the view
                                                // origin.
                                                if (!(actor.equals(activePlayer)) && (actor instanceof CombatUnit)
                                                        && !(actor instanceof Guard) && ((CombatUnit) actor).health > 0
                                                        && (actor.faction != activePlayer.faction && actor.faction != 2 && activePlayer.faction != 2)
                                                        && (actor.x >= level.viewX) && (actor.x <= level.viewX + GameData.screenWidth)
                                                        && (actor.y >= level.viewY) && (actor.y <= level.viewY + GameData.screenHeight)) {
                                                    targets.addElement(actor);
                                                }
                                            }
                                            //-------------------------------------------------------------------------
                                            if (targets.size() != 0) {

                                            CombatUnit[] targetSet = null;
                                            // Skills marked allTargets hit every candidate.
                                            // Otherwise only the nearest one by distanceTo is hit,
                                            // and on a tie the earlier one is kept.
                                            if (powerUp.allTargets) {

                                                targetSet = new CombatUnit[targets.size()];
                                                targets.copyInto(targetSet);
                                            } else {

                                                int smallestDistance = (((CombatUnit) targets.elementAt(0)))
                                                        .distanceTo(activePlayer);
                                                CombatUnit closest = (CombatUnit) targets.elementAt(0);
                                                for (int i = 0; i < targets.size(); i++) {
                                                    CombatUnit character = (CombatUnit) targets.elementAt(i);
                                                    int distance = character.distanceTo(activePlayer);
                                                    if (distance < smallestDistance) {
                                                        closest = character;
                                                        smallestDistance = distance;
                                                    }
                                                }

                                                targetSet = new CombatUnit[1];
                                                targetSet[0] = closest;
                                            }

                                            // Every chosen target is stunned before the effect is
                                            // created.
                                            for (int i = 0; i < targetSet.length; i++) {
                                                CombatUnit character = targetSet[i];
                                                character.stunned=true;
                                            }

                                        activePlayer.state = 6;
                                        activePlayer.casting = true;

					//Summons instance
                                        EffectSprite summon = new EffectSprite(powerUp, targetSet, activePlayer);
                                        // The effect joins the battle manager's effect list, which
                                        // renderWorld draws each frame. Effect type 2 also starts
                                        // a red screen flash.
                                        level.game.battle.effects.addElement(summon);
                                        if (summon.template.effectType == 2) {
                                            GameLoader.startFlash(10, 0xffff0000);
                                        }

                                        activePlayer.fury = (activePlayer.fury % 100);
                                            }
                                    }
                                }

                            } 
                        } else {
                            // Key code 109 toggles enemy health bars and reapplies settings. The
                            // key state is then cleared, so one press toggles only once.
                            if (GameData.keyState==109) {GameConfig.showEnemyHealth=!GameConfig.showEnemyHealth;
                            SoundManager.applySettings();
                            GameScreen.clearKeyState();
                            }
                        }
                    }
                }
                // Combat advances after actors, events and input have been processed this frame.
                battle.update();

                // Drops are matched by tile: the player's pixel position divided by the tile size
                // must equal the drop's position.
                for (int i = 0; i < level.itemDrops.size(); i++) {
                    ItemPickup light = (ItemPickup) level.itemDrops.elementAt(i);
                    if (light.posX == (getActivePlayer().x / TileMap.tileSize)
                            && light.posY == (getActivePlayer().y / TileMap.tileSize)) {
                        if(!isInventoryFull()){
                            // Removing an element shifts the rest down, so i steps back to check
                            // the element that moved into this slot.
                            light.announcePickup();
                            light.dispose();
                            level.itemDrops.removeElement(light);
                            i--;
                        }
                        else {
                            // With a full inventory the drop stays, and this notice is queued on
                            // every update in which the player stands on it.
                            GameData.messageQueue.addElement(new PickupNotice("Hành trang đầy"));
                        }
                    }
                }
                break;
            // Death mode advances the world without reading keys, then switches the canvas to
            // state 9 with screen id 4 and calls Config.apply(5, 2).
            case 1:
                hud.update();
                if(GameData.cameraPanX == 0 && GameData.cameraPanY == 0)
                    level.centerOnPlayer();
                updateActors();
                battle.update();
                this.canvas.changeState(9, -1);
                Config.screenId = 4;
                Config.apply(5,2);
                
                break;
            case 2:
                updateGameplay();
                break;
            // Skip prompt: the right soft key returns to mode 2. The left soft key drops all
            // running scripts and map events, then loads Map08 at 3, 20 in mode 0. The key state
            // is cleared every frame so a held key is not read twice.
            case 3:
                if(GameData.isSoftRightPressed()) state=2;
                else if(GameData.isSoftKeyLeft()) {
                    ScriptRunner.activeScripts.removeAllElements();
                    level.mapEvents.removeAllElements();
                    GameScreen.clearKeyState();
                    state=0;
                    GameLoader.changeMap(canvas, "Map08", 3, 20);
                }
                GameScreen.clearKeyState();
            default:
        }
    }
    
    /**
     * Mode 2 play works like mode 0, with three differences. Actors pause while the map is in
     * cinematic mode, fury power-ups and menus are not offered, and either soft key opens the skip
     * prompt.
     */
    private void updateGameplay() {
        if (GameData.player.health <= 0) {
            state = 1;
            return;
        }

        hud.update();
        if (GameData.cameraPanX == 0 && GameData.cameraPanY == 0) {
            level.centerOnPlayer();
        }
        
        if(!level.cinematic){
            updateActors();
        }
        
        boolean mapObjectTriggered = true;
        if (GameData.playerControl) {
            for (int i = 0; i < level.mapEvents.size(); ++i) {
                MapEvent mo = (MapEvent) level.mapEvents.elementAt(i);

                if (getActivePlayer().canAct() ? (mapObjectTriggered = mo.trigger(this)) : false) {
                    break;
                }
            }
        }

        if (GameData.playerControl && players[activeIndex].followCamera) {
            level.scrollTo(players[activeIndex].x - (GameData.screenWidth >> 1), players[activeIndex].y - (GameData.screenHeight >> 1));
        }

        if (GameData.playerControl) {
            if (players[activeIndex].stepCount == 0 && players[activeIndex].counter == 0 && !(players[activeIndex].isBusy())) {

                if (GameData.isUpPressed()) {
                    players[activeIndex].stepUp(level, true);
                } else if (GameData.isDownPressed()) {
                    players[activeIndex].stepDown(level, true);
                } else if (GameData.isLeftPressed()) {
                    players[activeIndex].stepLeft(level, true);
                } else if (GameData.isRightPressed()) {
                    players[activeIndex].stepRight(level, true);
                } else if (GameData.isFirePressed()) {
                    players[activeIndex].onFirePressed(level);
                } else if (GameData.isSoftKeyLeft() || GameData.isSoftRightPressed()) {
                    // either soft key in the tutorial opens the "skip the tutorial?" prompt (state 3)
                    state = 3;
                    GameScreen.clearKeyState();
                }
                else {
                    if (GameData.keyState == 109) {
                        GameConfig.showEnemyHealth = !GameConfig.showEnemyHealth;
                        SoundManager.applySettings();
                        GameScreen.clearKeyState();
                    }
                }
            }
        }
        battle.update();

        // Same pickup rule as mode 0: the tiles must match, the inventory needs room, and the
        // index steps back after each removal.
        for (int i = 0; i < level.itemDrops.size(); i++) {
            ItemPickup light = (ItemPickup) level.itemDrops.elementAt(i);
            if (light.posX == (getActivePlayer().x / TileMap.tileSize)
                    && light.posY == (getActivePlayer().y / TileMap.tileSize)) {
                if (!isInventoryFull()) {
                    light.announcePickup();
                    light.dispose();
                    level.itemDrops.removeElement(light);
                    i--;
                } else {
                    GameData.messageQueue.addElement(new PickupNotice("Hành trang đầy"));
                }
            }
        }
    }
    
    
    /**
     * Returns to mode 0 and reloads Map08 at 3, 20, the same map the skip prompt loads.
     */
    public final void restartLevel(){
        state=0;
        GameLoader.changeMap(canvas, "Map08", 3, 20);
        GameScreen.clearKeyState();
    }

    /**
     * Counts occupied slots, not item quantities: each entry with a count above zero adds one
     * across the four groups. Ten equipment kinds plus fourteen potion kinds already make 24,
     * which counts as full.
     */
    private static boolean isInventoryFull() {
        int totalItems = 0;

        for (int i = 0; i < GameData.equipment.length; i++) {
            if(GameData.equipment[i].getCount() > 0) ++totalItems;
        }

        for (int i = 0; i < GameData.potions.length; i++) {
            if(GameData.potions[i].getCount() > 0) ++totalItems;
        }

        for(int i = 0; i < GameData.materials.length; i++) {
            if(GameData.materials[i].getCount() > 0) ++totalItems;
        }
        
        for (int i = 0; i < GameData.questItems.length; i++) {
            if(GameData.questItems[i].getCount() > 0) ++totalItems;
        }

        return totalItems >= 24;
    }

    /**
     * In cinematic mode only the active player moves. Otherwise every sprite updates, except that
     * enemies stand still while the player lacks control.
     */
    private void updateActors() {
        if (level.cinematic) {
            getActivePlayer().update(level);
        } else {
            for (Sprite actor = level.sprites.head; actor != null; actor = actor.next) {
                if (GameData.playerControl) {
                    actor.update(level);
                } else if (!(actor instanceof Enemy)) {
                    actor.update(level);
                }
            }
        }
    }

    /**
     * Every mode draws the world first. Mode 1 adds a centred message, and mode 3 adds the prompt
     * panel along the bottom.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                renderWorld(g);
                break;
            case 1:
                renderWorld(g);
                // The large font is set only for this message, and the small font is restored for
                // later drawing.
                g.setFont(GameData.largeFont);
                Draw.drawTextWithColors(g, "Anh hùng, hãy bắt đầu lại!", GameData.screenWidth / 2, GameData.screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE, 0xff000000, 0xffff0000);
                g.setFont(GameData.smallFont);
                break;
            case 2:
                renderWorld(g);
                break;
            case 3:
                renderWorld(g);
                // The panel fits three lines of text plus 10 pixels. The left and right labels sit
                // above the soft keys that answer the prompt in update.
                int promptHeight = GameData.fontHeight * 3 + 10;
                Draw.drawPanel(g, Draw.panelLight, Draw.panelDark, 0, GameData.screenHeight - promptHeight, GameData.screenWidth, promptHeight, 0x391511);
                g.setColor(0xf5e29f);
                Draw.drawText(g, "Bất kỳ rút giảng dạy?", GameData.screenWidth >> 1, GameData.screenHeight - promptHeight + 5, Graphics.HCENTER | Graphics.TOP);
                Draw.drawText(g, "Có", 25, GameData.screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
                Draw.drawText(g, "Không", GameData.screenWidth - 25, GameData.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            default:
        }
    }

    /**
     * Draws in layers: map, name panel, weather, effects, projectiles, HUD, floating numbers and
     * kill icon, so each later layer covers the earlier ones.
     */
    private void renderWorld(Graphics g) {
        level.render(g, 0, 0, true);
        // Shows the name of the first solid, non-zero-width sprite the active player has in range,
        // in a panel centred at the top. The break limits the display to one name.
        for (Sprite actor = level.sprites.head; actor != null; actor = actor.next) {
            if ((actor.width != 0) && actor.solid && getActivePlayer().isInRange(actor)) {
                Draw.drawPanel(g, Draw.panelLight, Draw.panelDark, ((GameData.screenWidth - GameData.smallFont.stringWidth(actor.label)) >> 1) - 5, 0, GameData.smallFont.stringWidth(actor.label) + 10, GameData.fontHeight + 10, 0x391511);
                g.setColor(0xfff5e29f);
                Draw.drawText(g, actor.label, GameData.screenWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP);
                break;
            }
        }
        if (weatherType > 0) {        
               switch(weatherType){
                case 1: // Rain...
                    g.setColor(0xffffffff);
                    // Each drop is redrawn at a fresh random place every frame, as a streak from
                    // 10 to 10 + dropRange - 1 pixels long, slanted by the wind. With wind 2 and
                    // length 15, the top is 3 pixels left of the bottom.
                    for (int i=0;i<dropCount;++i) {
                        int sx = Util.nextNonNegative() % GameData.screenWidth;
                        int sy = Util.nextNonNegative() % GameData.screenHeight;

                        int speed = (Util.nextNonNegative() % dropRange) + dropLength;
                        int xSpeed = (windSpeed * speed) / 10;
                        g.drawLine(sx-xSpeed, sy, sx, sy+speed);

                        // When a drop's splash timer runs out, the splash moves to this streak's
                        // end and restarts at 3; otherwise the timer counts down.
                        if (dropTimer[i]==0) {
                            dropX[i]=sx;
                            dropY[i]=sy+speed;
                            dropTimer[i] = 3;
                        } else {
                            --dropTimer[i];
                        }
                    }

                        // Splashes shrink as the timer falls: the ellipse is 10 by 6 at 3, 7 by 4
                        // at 2, 4 by 2 at 1 and 1 by 0 at 0. The two side dots show only at 2 and
                        // 3.
                        for (int i=0;i<dropCount;++i) {
                            if (dropTimer[i]>1) {
                                g.drawLine(dropX[i]-3-dropTimer[i],dropY[i]-3,dropX[i]-3-dropTimer[i],dropY[i]-3);
                                g.drawLine(dropX[i]+3+dropTimer[i],dropY[i]-3,dropX[i]+3+dropTimer[i],dropY[i]-3);
                            }
                            g.drawArc(dropX[i]-dropTimer[i],dropY[i]+(6-dropTimer[i]),10-(3-dropTimer[i])*3,6-2*(3-dropTimer[i]),0,360);
                        }
                    break;
                case 2: // Snow...  

                    // During a gust all flakes shift one pixel per frame: direction 0 moves them
                    // down, 1 up, 2 left and 3 right.
                    if (this.windChangeTimer > 0) {
                        --windChangeTimer;
                        switch (windDirection) {
                            case 0:
                                for(int i=0;i<flakeY.length;i++) ++flakeY[i];
                                break;
                            case 1:
                                for(int i=0;i<flakeY.length;i++) --flakeY[i];
                                break;
                            case 2:
                                for(int i=0;i<flakeX.length;i++) --flakeX[i];
                                break;
                            case 3:
                                for(int i=0;i<flakeX.length;i++) ++flakeX[i];
                                break;
                        }
                    } else {
                        // A new gust of 120 frames, with a random direction, starts only when
                        // Util.rollPercent(1, 100) returns true.
                        windChangeTimer = Util.rollPercent(1, 100) ? 120 : 0;

                        if (windChangeTimer > 0) {
                            windDirection = Util.nextNonNegative() % 4;
                        }
                    }

                    g.setColor(0xffffffff);
                    // Size 0 draws a single pixel and size 1 a 2 by 2 square, since drawRect
                    // covers width plus one by height plus one pixels.
                    for (int flake = 0; flake < flakeX.length; ++flake) {
                        g.drawRect(flakeX[flake], flakeY[flake],
                                           flakeSize[flake], flakeSize[flake]);
                    }

                    // Adding 20 modulo 19 adds one each frame, so from 0 the counter returns to 0
                    // every 19 frames. At that point, flakes from a random start below 10, at a
                    // random stride from 1 to 10, get new direction, drift and speed.
                    windAmount = (windAmount + 10 * 2) % 19;
                    if (windAmount == 0) {
                        int startFlake = Util.nextNonNegative() % 10;
                        int interval = (Util.nextNonNegative() % 10) + 1;

                        for (int flake = startFlake; flake < flakeX.length; flake += interval) {
                            flakeFlipH[flake] = ((Util.nextNonNegative() % 2) == 0);
                            flakeWindOffset[flake] = (Util.nextNonNegative() % 2) + weatherWind;
                            flakeDropSpeed[flake] = 1 + (Util.nextNonNegative() % 2);
                        }
                    }

                    for (int flake = 0; flake < flakeX.length; ++flake) {
                        flakeY[flake] += flakeDropSpeed[flake];

                        // Flakes drift left or right by their offset and wrap across the screen
                        // width: at width 240, x of -2 becomes 238.
                        flakeX[flake] = flakeFlipH[flake]
                                ? (flakeX[flake] - flakeWindOffset[flake])
                                                : (flakeX[flake] + flakeWindOffset[flake]);
                        flakeX[flake] = (flakeX[flake] + GameData.screenWidth) % GameData.screenWidth;

                        // A flake past the bottom respawns at the top at a random x, with new
                        // drift, speed and size. One in three size rolls gives size 1.
                        if (flakeY[flake] >= GameData.screenHeight) {
                            flakeY[flake] = 0;
                            flakeX[flake] = Util.nextNonNegative() % GameData.screenWidth;
                            flakeFlipH[flake] = ((Util.nextNonNegative() % 2) == 0);
                            flakeWindOffset[flake] = (Util.nextNonNegative() % 2) + weatherWind;
                            flakeDropSpeed[flake] = 1 + (Util.nextNonNegative() % 2);
                            flakeSize[flake] = (Util.nextNonNegative() % 3) < 1 ? 1 : 0;
                        }
                    }
                    break;
            }
                           
        }
        
        
        
        // View origin that turns world coordinates into screen coordinates for projectiles and
        // floating texts.
        int offsetX = level.viewX;
        int offsetY = level.viewY;

        for (int i = 0; i < battle.effects.size(); ++i) {
            ((EffectSprite) battle.effects.elementAt(i)).draw(g, battle.owner.level.viewX, battle.owner.level.viewY);
        }
        
        // Projectiles are drawn only while the map's drawProjectiles flag is set, which the level
        // 4 power-up turns on.
        if( battle.owner.level.drawProjectiles){
            for (int i = 0; i < battle.bullets.size(); ++i) {
                ((MovingEntity) battle.bullets.elementAt(i)).draw(g, offsetX, offsetY);
            }
        }

        
        // The HUD is painted over the world and effects, and under the floating numbers and the
        // kill icon.
        hud.paint(g);

        for (int i = 0; i < floatingTexts.size(); ++i) {
            FloatingText textEvent = (FloatingText) floatingTexts.elementAt(i);

            offsetX = level.viewX;
            offsetY = level.viewY;

            // Each frame ages the text by one, and it is drawn that many pixels above its origin,
            // so it rises one pixel per frame.
            if (textEvent.age < textEvent.lifetime) {
                ++textEvent.age;
                
               // Health and fury changes each print their signed value at the same point, and a
               // zero value is skipped.
               if (textEvent.healthChange != 0 ) {
                   if(textEvent.healthChange > 0) {
                       Draw.drawBorderedText(g, textEvent.healthChange + "", textEvent.posX - offsetX, textEvent.posY - offsetY - textEvent.age, 1, Graphics.HCENTER, Graphics.VCENTER);
                   }
                   else if(textEvent.healthChange < 0){
                       Draw.drawBorderedText(g, textEvent.healthChange + "", textEvent.posX - offsetX, textEvent.posY - offsetY - textEvent.age, 1, Graphics.HCENTER, Graphics.VCENTER);
                   }                   
                }
                if (textEvent.furyChange != 0 ) {
                   if(textEvent.furyChange > 0) {
                       Draw.drawBorderedText(g, textEvent.furyChange + "", textEvent.posX - offsetX, textEvent.posY - offsetY - textEvent.age, 1, Graphics.HCENTER, Graphics.VCENTER);
                   }
                   else if(textEvent.furyChange < 0){
                       Draw.drawBorderedText(g, textEvent.furyChange + "", textEvent.posX - offsetX, textEvent.posY - offsetY - textEvent.age, 1, Graphics.HCENTER, Graphics.VCENTER);
                   }                   
                }
            }

            // A text is dropped in the frame it reaches its lifetime, and i steps back so the next
            // entry is not skipped.
            if (textEvent.age == textEvent.lifetime) {
                floatingTexts.removeElementAt(i);
                --i;
            }
        }
        
        if (showKillIcon) {
            if (killIcon == null) {
                killIcon = Util.loadImage("/kill.png");
            }

            int offset = 0;
            
            // slide the icon out to the right during the last frames
            if(killIconTimer > 40) {
                // For timer values 41 to 49, the icon and count shift 10 pixels right for each
                // frame past 40, for example 50 pixels at 45. The translate is undone after
                // drawing so later drawing is not shifted.
                offset = 10 * (killIconTimer - 40);
                g.translate(offset, 0);
            }
            
            // The icon is anchored to the top right corner of the screen.
            g.drawImage(killIcon, GameData.screenWidth, 0, Graphics.RIGHT | Graphics.TOP);

            // During the first five frames the count is drawn with 2 as the style argument, and
            // with 1 afterwards.
            if (killIconTimer < 5){
                Draw.drawBorderedText(g, Integer.toString(killCount), GameData.screenWidth - 60, 20, 2, Graphics.RIGHT, Graphics.TOP);
            }
            else {
            Draw.drawBorderedText(g, Integer.toString(killCount), GameData.screenWidth - 60, 20, 1, Graphics.RIGHT, Graphics.TOP);
            }
            
            if(killIconTimer > 40) {
                offset = -10 * (killIconTimer - 40);
                g.translate(offset, 0);
            }
            
            // The display lasts 50 frames, after which the timer and the flag are both reset.
            ++killIconTimer;
            if (killIconTimer == 50){
                killIconTimer = 0;
                showKillIcon = false;
            }
        }
    }
    
    /**
     * Frees the arrays of the current weather before switching, then builds those of the new type.
     * Type 0, or any type other than 1 and 2, leaves no weather drawn.
     */
    public final void setWeather(int type,int intensity,int windIntensity){
        switch (this.weatherType) {
            case 1:
                dropX=null;dropY=null;dropTimer=null;
                break;
            case 2:
                flakeX = null; flakeY = null; flakeWindOffset=null; flakeDropSpeed=null; flakeSize = null;
                break;
        }
        
        this.weatherType=type;
        this.weatherIntensity=intensity;
        this.weatherWind=windIntensity;

        switch (this.weatherType) {
            case 1:
                // Rain uses ten drops per intensity level, so intensity 3 gives 30. Strong wind
                // shortens the random part of the streak: wind 2 gives a dropRange of 20.
                dropCount=weatherIntensity*10;

                dropLength=10;
                dropRange=30-(5*Math.abs(weatherWind));
                windSpeed=weatherWind;

                dropX = new int[dropCount];
                dropY = new int[dropCount];
                dropTimer = new int[dropCount];

                // Splash timers start at random values below 3, so the splashes do not all restart
                // on the same frame.
                for (int i=0;i<dropCount;++i)
                    dropTimer[i] = Util.nextNonNegative() % 3;
                break;
            case 2:
                // Snow uses 64 flakes per intensity level, so intensity 2 gives 128, each placed
                // at a random point on screen.
                dropCount=weatherIntensity<<6;

                flakeX = new int[dropCount];
                flakeY = new int[dropCount];
                flakeFlipH = new boolean[dropCount];
                flakeWindOffset = new int[dropCount];
                flakeDropSpeed = new int[dropCount];
                flakeSize = new int[dropCount];

                for (int flake = 0; flake < flakeX.length; ++flake) {
                    flakeX[flake] = Util.nextNonNegative() % GameData.screenWidth;
                    flakeY[flake] = Util.nextNonNegative() % GameData.screenHeight;

                    flakeFlipH[flake] = (Util.random.nextInt() % 2 == 0);
                    flakeWindOffset[flake] = (Util.nextNonNegative() % 2) + weatherWind;
                    flakeDropSpeed[flake] = 1 + (Util.nextNonNegative() % 2);
                    flakeSize[flake] = (Util.nextNonNegative() % 3) < 1 ? 1 : 0;
                }
                break;
        }
    }

    /**
     * Starts a new game. resetWorld must run first because it creates the players that
     * setActivePlayer and the startup script need. The map is loaded before the startup script is
     * queued with the active player.
     */
    public final void beginNewGame() {
        resetWorld();
        setActivePlayer(0);
        enterMap();
        //startup script
        ScriptState s=ScriptRunner.loadScript("/"+GameConfig.initScript, players[activeIndex], true);
        ScriptRunner.addScript(s);
    }

    /**
     * Empties every inventory group, resets quests, script variables, chests and gold, and
     * replaces the players with new objects.
     */
    public final void resetWorld() {
        for (int i = 0; i < GameData.potions.length; i++) {
            GameData.potions[i].set(0);
        }

        for (int i = 0; i < GameData.equipment.length; i++) {
            GameData.equipment[i].set(0);
        }

        for(int i=0; i<GameData.materials.length; i++) {
            GameData.materials[i].set(0);
        }
        
        for (int i = 0; i < GameData.questItems.length; i++) {
            GameData.questItems[i].set(0);
        }

        for(int i=0; i<GameData.quests.length; i++) {
            GameData.quests[i].questState=0;
        }

        GameData.scriptVariables.clear();
        // Defaults are registered after the clear, so they survive it.
        ScriptRunner.registerDefaults();

        this.players = new Player[this.playerCount];
        // Only slot 0 is filled here, matching a playerCount of 1. It becomes GameData.player,
        // which the death checks in update read.
        this.players[0] = new Player(0, null, this.actionHandler, true);
        this.players[0].solid = false;
        GameData.player = this.players[0];

        for (int i = 0; i < this.players.length; ++i) {
            this.players[i].solid = false;
        }

        for (int i = 0; i < GameData.chests.length; i++) {
            GameData.chests[i].setOpened(false);
        }

        GameData.gold=0;
    }

    // Script command 48: switch the play mode (0 normal, 2 first map, 3 the skip-tutorial prompt)
    public final void setPlayState(int mode) {
        state = mode;
    }

    public final void enterMap() {
        // Loads the configured start map at position 0, 0.
        GameLoader.changeMap(this.canvas, GameConfig.defaultMap, 0, 0);
    }

    /**
     * Writes the active index, then one solid flag per player in array order, then the map state;
     * readState must read in the same order.
     */
    public final void writeState(DataWriter out) {
        out.writeInt(this.activeIndex);

        for(int i = 0; i < this.players.length; ++i) {
            out.writeBoolean(this.players[i].solid);
        }
        
        this.level.writeState(out);
    }

    /**
     * Needs the players array already built with the same length as when saved. setActivePlayer
     * runs after the flags are read and marks the active player solid, whatever flag was stored.
     */
    public final void readState(DataInputStream in) throws IOException {
        this.activeIndex = in.readInt();

        for(int i = 0; i < this.players.length; ++i) {
            this.players[i].solid = in.readBoolean();
        }

        this.setActivePlayer(this.activeIndex);
        this.level.readState(in);
    }

    /**
     * All next links are cleared before any player is added, so no player still points into an
     * earlier list. Each player's onInteract runs just before it joins dest.
     */
    public final void collectActors(EntityList dest) {
        for(int i = 0; i < this.players.length; ++i) {
            this.players[i].next = null;
        }

        for(int i = 0; i < this.players.length; ++i) {
            this.players[i].onInteract();
            dest.add(this.players[i]);
        }
    }

    /**
     * Puts every player on the same spot.
     */
    public final void placePlayers(int x, int y) {
        for(int i = 0; i < this.players.length; ++i) {
            this.players[i].setPosition(x, y);
        }
    }

    /**
     * Stops the HUD and combat and clears the map; start restarts the HUD and reloads the map
     * images.
     */
    public final void stop() {
        this.hud.stop();
        this.battle.stop();
        this.level.clear();
    }

    public final void start() {
        this.hud.start();
        this.level.reloadImages();
    }

    /**
     * Drops queued events and pending entries and zeroes the step counters. This reopens the idle
     * check that gates keyboard input in update.
     */
    public final void clearActorState() {
        for(int i = 0; i < this.players.length; ++i) {
            Sprite actor = this.players[i];
            // events and pending are cleared together, and only when events exists.
            if (actor.events != null) {
                actor.events.removeAllElements();
                actor.pending.removeAllElements();
            }
            actor.counter = 0;
            actor.stepCount = 0;
        }
    }

    /**
     * Puts every player back into state 0 through setState.
     */
    public final void clearFlags() {
        for(int i = 0; i < this.players.length; ++i) {
            this.players[i].setState(0);
        }
    }
}
