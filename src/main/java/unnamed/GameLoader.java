/*
 * Looks up game entities and script variables by name and drives screen changes for dialog, speech
 * banners, map travel, saving, loading and cutscenes. Most methods read or write shared static
 * state in GameData and GameScreen rather than passing objects around. Name lookups fall back in a
 * fixed order: cached script variables, then the script's global and local lists, then the four
 * item arrays. Dialog text goes through variable expansion, then marker stripping, then wrapping
 * into GameData.dialogLines. Loading a save must read fields in exactly the order the writer
 * produced them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class GameLoader {
    /**
     * Searches equipment, potions, materials and quest items in that order and returns the first
     * exact name match, so a name shared across arrays resolves to the earliest array; empty slots
     * are skipped and an unknown name gives null.
     */
    public static BaseItem findByName(String entityName) {
        for (int j = 0; j < GameData.equipment.length; j++) {
            if (GameData.equipment[j] != null && GameData.equipment[j].name.equals(entityName)) {
                return GameData.equipment[j];
            }
        }
        for (int i = 0; i < GameData.potions.length; i++) {
            if (GameData.potions[i] != null && GameData.potions[i].name.equals(entityName)) {
                return GameData.potions[i];
            }
        }
        for (int i = 0; i < GameData.materials.length; i++) {
            if (GameData.materials[i] != null && GameData.materials[i].name.equals(entityName)) {
                return GameData.materials[i];
            }
        }
        for (int k = 0; k < GameData.questItems.length; k++) {
            if (GameData.questItems[k] != null && GameData.questItems[k].name.equals(entityName)) {
                return GameData.questItems[k];
            }
        }
        return null;
    }

    /**
     * Every quest slot must be non-null, since slots are not checked before their label is
     * compared.
     */
    public static MenuEntry findQuest(final String label) {
        for (int i = 0; i < GameData.quests.length; ++i) {
            if (GameData.quests[i].label.equals(label)) {
                return GameData.quests[i];
            }
        }
        return null;
    }

    public static MenuEntry getQuest(final int i) {
        // Only the upper bound is checked, so a negative index still fails with an array exception
        // instead of returning null.
        if (i < GameData.quests.length) {
            return GameData.quests[i];
        }
        return null;
    }

    public static ScriptVariable getCachedByName(String entryName) {
        return (ScriptVariable) GameData.scriptVariables.get(entryName);
    }

    /**
     * The cached table in GameData.scriptVariables wins over the script's own lists, so a cached
     * variable hides a global or local of the same name.
     */
    protected static ScriptVariable resolveEntry(ScriptState scriptState, String name) {
        ScriptVariable entry;
        if ((entry = getCachedByName(name)) == null) {
            entry = findInLists(scriptState, name);
        }
        return entry;
    }

    /**
     * Globals are searched before locals, so a global shadows a local with the same name.
     */
    protected static ScriptVariable findInLists(ScriptState scriptState, String name) {
        for (int i = 0; i < scriptState.globals.size(); i++) {
            if (((ScriptVariable) scriptState.globals.elementAt(i)).name.equals(name)) {
                return (ScriptVariable) scriptState.globals.elementAt(i);
            }
        }
        for (int i = 0; i < scriptState.locals.size(); i++) {
            if (((ScriptVariable) scriptState.locals.elementAt(i)).name.equals(name)) {
                return (ScriptVariable) scriptState.locals.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Script variables are tried before items, so a variable named like an item is returned
     * instead of the item.
     */
    public static IntSetter resolveAny(ScriptState scriptState, String name) {
        IntSetter obj;
        if ((obj = resolveEntry(scriptState, name)) == null) {
            obj = findByName(name);
        }
        return obj;
    }

    /**
     * Replaces each bracketed name with its variable's value. For "Hi [hp] of [max].": the prefix
     * "Hi " is copied, at ']' (index 6) the value of hp is appended, at the next '[' (index 11)
     * the text " of " between is copied, the value of max follows, and finally everything after
     * the last ']' (".") is appended.
     */
    public static String expandVariables(ScriptState scriptState, String text) {
        if (text.indexOf('[') == -1) {
            return text;
        }
        final StringBuffer buf = new StringBuffer();
        int open = text.indexOf('[');
        int close = 0;
        buf.append(text.substring(0, open));
        // Each bracketed name must resolve to a variable, since the result of resolveEntry is used
        // without a null check.
        for (int i = open + 1; i < text.length(); ++i) {
            if (text.charAt(i) == ']') {
                close = i;
                buf.append(resolveEntry(scriptState, text.substring(open + 1, close)).getValue());
            }
            if (text.charAt(i) == '[') {
                open = i;
                buf.append(text.substring(close + 1, open));
            }
        }
        buf.append(text.substring(text.lastIndexOf(']') + 1));
        return buf.toString();
    }

    /**
     * Counts marker characters first so both marker arrays can be sized exactly, then strips them
     * and wraps the remaining plain text to maxWidth.
     */
    public static void showDialog(final ScriptState scriptState, final String s, final int maxWidth) {
        String text = expandVariables(scriptState, s);
        int markerCount = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (Delimiters.find(text.charAt(i)) != -1) {
                ++markerCount;
            }
        }
        // These arrays replace any from an earlier dialog, so marker data always matches the
        // current text.
        GameData.markerColors = new int[markerCount];
        GameData.markerOffsets = new int[markerCount];
        int markerIndex = 0;
        final StringBuffer buf = new StringBuffer();
        // strip marker characters, remembering their codes and positions in the plain text
        for (int i = 0; i < text.length(); ++i) {
            char c;
            int k;
            if ((k = Delimiters.find(c = text.charAt(i))) != -1) {
                GameData.markerColors[markerIndex] = Delimiters.values[k];
                // Subtracting the markers already removed turns the raw index into an index in the
                // stripped text. For "ab#c#" with '#' a marker, the first is at 2 and becomes 2;
                // the second is at 4 with one marker before it and becomes 3.
                GameData.markerOffsets[markerIndex] = i - markerIndex;
                ++markerIndex;
            } else {
                buf.append(c);
            }
        }
        GameData.dialogLines = Util.wrapText(GameData.smallFont, buf.toString(), maxWidth);
    }

    public static void showSpeech(final ScriptState scriptState, final int index, final int frame, final String s) {
        // Alignment defaults to 1 and only the entry at index 0 with an image switches it to 0.
        GameScreen.bannerAlign = 1;
        // A negative index prepares no new text, yet the dialog is still marked shown below, so
        // whatever lines were wrapped last are displayed.
        if (index > -1) {
            String imagePath = GameData.npcs[index].imagePath;
            if (imagePath.equals("")) {
                // The previous banner is released before being dropped, on both branches, so no
                // old sprite stays loaded.
                if (GameScreen.bannerSprite != null) {
                    GameScreen.bannerSprite.release();
                    GameScreen.bannerSprite = null;
                }
                // The available width leaves a margin of textX on each side of the screen.
                showDialog(scriptState, s, GameData.screenWidth - (GameScreen.textX << 1));
            } else {
                if (GameScreen.bannerSprite != null) {
                    GameScreen.bannerSprite.release();
                    GameScreen.bannerSprite = null;
                }
                (GameScreen.bannerSprite = new CachedAnimation(new StringBuffer().append("/").append(imagePath).toString()))
                        .advance(frame, 1);
                if (index == 0) {
                    GameScreen.bannerAlign = 0;
                }
                showDialog(scriptState, s, GameData.screenWidth - (GameScreen.textX << 1));
            }
        }
        // Resetting charsShown restarts the reveal from the first character, and clearing key
        // state keeps an earlier press from skipping the new text at once.
        GameData.dialogShown = true;
        GameScreen.charsShown = 0;
        GameScreen.clearKeyState();
    }

    public static void addEvent(final TileMap mapObj, final int triggerX, final int triggerY, final int triggerWidth,
            final int triggerHeight, final int triggerType, final boolean enabled, final String scriptId, final int npcIndex,
            final boolean continuous) {
        // The sprite with npcIndex becomes the event's owner and is also passed to the script
        // loader before the event exists.
        final Sprite npcSprite = mapObj.sprites.findById(npcIndex);
        ScriptRunner.loadScript(scriptId, npcSprite, continuous);
        final MapEvent mapEvent;
        (mapEvent = new MapEvent(enabled, npcSprite)).script = scriptId;
        mapEvent.area = new Rect(triggerX, triggerY, triggerWidth, triggerHeight);
        mapEvent.runsThrough = continuous;
        mapEvent.type = triggerType;
        mapObj.mapEvents.addElement(mapEvent);
    }

    public static void changeMap(final GameScreen gameScreen, final String mapName, int x, int y) {

        // Any map other than Map08, or any map at all when Config.restricted is set, takes the
        // normal route: stop the battle, clear flags, load the level at (x, y) and enter state 2.
        if (!mapName.equals("Map08") && !mapName.equals("Map08.map")
                || Config.restricted) {
            gameScreen.mapScreen.battle.stop();
            gameScreen.mapScreen.clearFlags();
            gameScreen.mapScreen.level.load(mapName, x, y, false);
            gameScreen.changeState(2, 0);
            return;
        }
        // Map08 without the restriction skips loading and switches to state 9 with the given
        // configuration instead.
        GameScreen.instance.changeState(9, -1);
        Config.screenId = 0;
        Config.apply(1, 4);

    }

    public static void loadGame(final GameScreen gameScreen, final int slot) {
        // The save for a slot is read whole into memory from the record named savePrefix followed
        // by the slot number.
        final DataInputStream dis = new DataInputStream(
                new ByteArrayInputStream(new DataWriter(
                        new StringBuffer().append(GameData.savePrefix).append(slot).toString()).getBytes()));
        try {
            // The world is reset before anything is read, so a failed read leaves it reset rather
            // than partly restored.
            gameScreen.mapScreen.resetWorld();
            // Two leading strings are read and discarded to reach the player data.
            dis.readUTF();
            dis.readUTF();
            GameData.player.readFrom(dis);
            int areaCount = dis.readInt();
            // Each of the four item arrays is stored as a count followed by (index, value) pairs;
            // every index must be in range, because the catch below handles only IOException.
            for (int i = 0; i < areaCount; ++i) {
                GameData.equipment[dis.readInt()].set(dis.readInt());
            }
            int mapCount = dis.readInt();
            for (int j = 0; j < mapCount; ++j) {
                GameData.potions[dis.readInt()].set(dis.readInt());
            }
            int itemCount = dis.readInt();
            for (int k = 0; k < itemCount; ++k) {
                GameData.materials[dis.readInt()].set(dis.readInt());
            }
            int abilityCount = dis.readInt();
            for (int l = 0; l < abilityCount; ++l) {
                GameData.questItems[dis.readInt()].set(dis.readInt());
            }
            GameData.gold = dis.readInt();
            // Quests carry no count: one int is read per quest slot, so the quest array length
            // must equal the number written.
            for (int monsterIndex = 0; monsterIndex < GameData.quests.length; ++monsterIndex) {
                GameData.quests[monsterIndex].questState = dis.readInt();
            }
            final int cacheSize = dis.readInt();
            // The cache is emptied first so variables absent from the save do not survive from the
            // current session.
            GameData.scriptVariables.clear();
            for (int cacheIndex = 0; cacheIndex < cacheSize; ++cacheIndex) {
                final String entryName = dis.readUTF();
                int value = dis.readInt();
                final ScriptVariable var = new ScriptVariable(entryName, value);
                GameData.scriptVariables.put(entryName, var);
            }
            for (int i = 0; i < GameData.chests.length; ++i) {
                // Only unlocked chests have a stored flag; locked ones consume nothing from the
                // stream, so the set of locked chests must match the one at save time.
                if (!GameData.chests[i].locked) {
                    GameData.chests[i].setOpened(dis.readBoolean());
                }
            }
            gameScreen.mapScreen.readState(dis);
            dis.close();
        } catch (IOException ex) {
            // an unreadable save: back to the title's "load game", not into a half-restored world
            gameScreen.changeState(1, -1);
            gameScreen.titleScreen.state = 3;
            return;
        }
        gameScreen.changeState(2, 0);
    }

    public static void saveToSlot(final GameScreen gameScreen, int slot) {
        // A slot of -1 means the first slot with no save; if every slot is taken nothing is saved.
        if (slot == -1) {
            for (slot = 0; slot < GameData.saveSlotExists.length; ++slot) {
                if (!GameData.saveSlotExists[slot]) {
                    gameScreen.saveManager.saveGame(slot, gameScreen);
                    break;
                }
            }
            return;
        }
        gameScreen.saveManager.saveGame(slot, gameScreen);
    }

    public static Context loadScene(final GameScreen gameScreen, final String sceneName) {
        Context ctx = gameScreen.cutsceneScreen;
        String fileName = sceneName;
        // Both the scene name and the map name read from the file get their extension appended
        // when it is missing.
        if (!fileName.endsWith(".scene")) {
            fileName = new StringBuffer().append(fileName).append(".scene").toString();
        }
        final DataInputStream dis = Util.openDataStream(
                new StringBuffer().append("/").append(fileName).toString());
        try {
            ctx.lastFrame = dis.readShort();
            String mapName;
            if (!(mapName = dis.readUTF()).endsWith(".map")) {
                mapName = new StringBuffer().append(mapName).append(".map").toString();
            }
            // The level already on screen is reused when its name matches, and newMap records
            // which case applied for the state change below.
            if (ctx.owner.mapScreen.level.mapName.equals(mapName)) {
                ctx.map = ctx.owner.mapScreen.level;
                ctx.newMap = false;
            } else {
                (ctx.map = new TileMap(ctx.owner.mapScreen)).load(mapName, 0, 0, true);
                ctx.newMap = true;
            }
            // Counts are single signed bytes, so one scene holds at most 127 spawns and 127
            // records.
            ctx.spawns = new Spawn[dis.readByte()];
            for (int i = 0; i < ctx.spawns.length; ++i) {
                final Spawn spawn = new Spawn(i, ctx);
                spawn.position = new Point(dis.readShort(), dis.readShort());
                spawn.area = new Bounds();
                spawn.area.load(dis);
                final String animName = dis.readUTF();
                spawn.sprite = new CachedAnimation(new StringBuffer().append("/").append(animName).toString());
                spawn.frame = dis.readShort();
                spawn.setup(spawn.sprite, spawn.frame);
                ctx.spawns[i] = spawn;
            }
            // Spawns are added to the chosen map, which may be the live level itself.
            ctx.map.addObjects(ctx.spawns, 1);
            ctx.records = new Record[dis.readByte()];
            for (int j = 0; j < ctx.records.length; ++j) {
                Record record = null;
                // Record type 0 reads an NpcDialog and 1 a StateSwitch; any other type leaves a
                // null record in its slot.
                switch (dis.readByte()) {
                    case 0:
                        (record = new NpcDialog()).readFrom(dis);
                        break;
                    case 1:
                        (record = new StateSwitch()).readFrom(dis);
                        break;
                }
                ctx.records[j] = record;
            }
            (ctx.triggers = new TriggerList()).readFrom(dis, ctx);
        } catch (Exception ex) {
        }
        // Any exception above is ignored and the scene still starts with whatever was read by
        // then.
        try {
            dis.close();
        } catch (IOException ex) {
        }
        (ctx = gameScreen.cutsceneScreen).isPlaying = true;
        ctx.sceneFrame = 0;
        // A fresh map enters state 7 with 0 and a reused one with -1.
        if (ctx.newMap) {
            ctx.owner.changeState(7, 0);
        } else {
            ctx.owner.changeState(7, -1);
        }
        return gameScreen.cutsceneScreen;
    }

    public static void clearActorState(final GameScreen gameScreen) {
        // Walks the level's sprite list; every Enemy gets zero health, and all but Guards also
        // stop being solid.
        for (Sprite sprite = gameScreen.mapScreen.level.sprites.head; sprite != null; sprite = sprite.next) {
            if (sprite instanceof Enemy) {
                ((Enemy) sprite).health = 0;
                if (!(sprite instanceof Guard)) {
                    ((Entity) sprite).solid = false;
                }
            }
        }
    }

    /**
     * Creates an enemy actor of the given type at the specified grid coordinates within the active level.
     *
     * @param playScene the current play scene providing the level and action handler
     * @param type      the enemy type to spawn
     * @param gridX     the x-coordinate in grid cells
     * @param gridY     the y-coordinate in grid cells
     * @return the created Enemy instance (or subclass)
     */
    public static Enemy spawnActor(final PlayScene playScene, int type, int gridX, int gridY) {
        // Enemy id 53 is checked before the kind, so it always becomes a Guard whatever its kind;
        // kind 4 does too, and kinds 0 to 3 each map to one class.
        final ItemTemplate template = GameData.loadEnemyTemplate(type);
        final Pathfinder handler = playScene.actionHandler;
        Enemy enemy = null;
        if (template.enemyId == 53 || template.enemyKind == 4) {
            enemy = new Guard(GameData.player, handler, template);
        } else if (template.enemyKind == 0) {
            enemy = new Enemy(GameData.player, handler, template);
        } else if (template.enemyKind == 1) {
            enemy = new ArcherTower(GameData.player, handler, template);
        } else if (template.enemyKind == 2) {
            enemy = new AggressiveEnemy(GameData.player, handler, template);
        } else if (template.enemyKind == 3) {
            enemy = new DefaultNpc(GameData.player, handler, template);
        }
        playScene.level.sprites.add(enemy);
        // A new sprite was appended, so the list is flagged for sorting again.
        playScene.level.sortNeeded = true;
        // Grid cells become pixel coordinates at the cell's centre; with a tile size of 16, gridX
        // 3 gives 48 + 8 = 56.
        enemy.setPosition(gridX * TileMap.tileSize
                        + (TileMap.tileSize >> 1),
                gridY * TileMap.tileSize
                        + (TileMap.tileSize >> 1));
        return enemy;
    }

    public static void startFlash(final int frames, final int color) {
        // Only stores the duration and colour; the flash itself is handled wherever GameScreen
        // reads these values.
        GameScreen.flashFrames = frames;
        GameScreen.flashColor = color;
    }
}
