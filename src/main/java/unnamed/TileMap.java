/*
 * Loads a tile map from a binary .map resource and draws it each frame. The tile layers are cut
 * from tileset images and painted into a wrap-around off-screen buffer, and as the view scrolls
 * only the rows and columns that enter it are repainted. load drives readMap, which reads the
 * stream in one fixed field order, builds the three entity layers, actors, events, warps and drift
 * layers, and paces the loading screen between steps. render composes the backdrop, the buffer,
 * the entity layers and the sprites, merging the sprites with the middle layer by y through a
 * cached draw order that sortNeeded invalidates. clear releases the images and reloadImages
 * rebuilds them; both readMap and reloadImages consume imageVariants through the shared
 * variantIndex, so they must request images in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * getImage is not declared here and is inherited; it supplies the Effect images, and clear below
 * chains to the parent clear.
 */
public final class TileMap extends ImageCache {

    /**
     * Starts with every collection empty and with sortNeeded and needsCenter set, so the first
     * drawAll pass sorts and the first centerOnPlayer moves the view; the map has no content until
     * load runs.
     */
    public TileMap(PlayScene playScene) {
        spritesOnly = false;
        viewLocked = false;
        sortNeeded = true;
        needsCenter = true;
        mapEvents = new Vector(10, 10);
        sprites = new EntityList();
        itemDrops = new Vector(4, 4);
        interactables = new Vector(8, 8);
        triggers = new Vector(8, 8);
        spare = 0;
        game = playScene;
    }

    /**
     * Drops the cell images but keeps the Tile objects with their frame indices, so reloadImages
     * can rebuild every cell without rereading the map file.
     */
    public final void clear() {
        // Nulling the buffer makes the next createBuffer allocate a new image instead of only
        // refilling the old one.
        buffer = null;
        // tiles is null before the first load; then only the parent clear and the flag run.
        if (tiles != null) {
            for (int i = 0; i < layerCount; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    for (int k = 0; k < mapHeight; k++) {
                        if (tiles[i][k][j] != null) {
                            tiles[i][k][j].image = null;
                        }
                    }
                }

            }

            for (int i = 0; i < backgroundObjects.length; i++) {
                backgroundObjects[i].update();
            }

            for (int i = 0; i < objects.length; i++) {
                objects[i].update();
            }

            for (int i = 0; i < foregroundObjects.length; i++) {
                foregroundObjects[i].update();
            }

            // sprites is a singly linked list walked through head and next.
            for (Sprite sprite = sprites.head; sprite != null; sprite = sprite.next) {
                sprite.update();
            }

        }
        super.clear();
        // Arms reloadImages, which returns at once while this flag is false.
        imagesReleased = true;
    }

    /**
     * Releases everything clear does, then drops the grids, the layers, the warps and the sprite
     * list itself, leaving those references null.
     */
    public final void destroy() {
        clear();
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = null;
        }

        tiles = null;
        for (int i = 0; i < passable.length; i++) {
            passable[i] = null;
        }

        passable = null;
        warpMarkers = null;
        backgroundObjects = null;
        objects = null;
        foregroundObjects = null;
        sprites.clear();
        sprites = null;
        warps = null;
        driftLayers = null;
        for (int i = 0; i < imageVariants.length; i++) {
            imageVariants[i] = null;
        }

        imageVariants = null;
    }

    /**
     * Rebuilds the cell images, the buffer and the Effect images after clear. Each image request
     * takes the next imageVariants[0] entry, and variantIndex restarts at 0 here, so the requests
     * must come in readMap's order: tilesets first, then the Effect entries of the background,
     * middle and foreground layers.
     */
    public final void reloadImages() {
        // Reset before the early return, so even a call that does nothing leaves the counter at
        // the start.
        variantIndex = 0;
        if (!imagesReleased) {
            return;
        }
        Image[] images = new Image[imageNames.length];
        // ends holds running tile totals, so sheet n owns global indices from ends[n-1] up to
        // ends[n]-1.
        int[] ends = new int[imageNames.length];
        int size = 0;
        for (int i = 0; i < images.length; i++) {
            images[i] = Util.loadImageScaled("/" + imageNames[i], imageVariants[0][variantIndex++]);
            // Tiles per sheet are whole tiles across times whole tiles down, and leftover edge
            // pixels are ignored; a 70x40 sheet at tileSize 16 gives 4 * 2 = 8 tiles.
            int tileCount = images[i].getWidth() / tileSize * (images[i].getHeight() / tileSize);
            ends[i] = i == 0 ? tileCount : ends[i - 1] + tileCount;
            size += tileCount;
        }

        Image[] frames = new Image[size];
        for (int n = 0; n < ends.length; n++) {
            int w = images[n].getWidth() / tileSize;
            int first = n == 0 ? 0 : ends[n - 1];
            for (int i = first; i < ends[n]; i++) {
                // Global index i is cut from its own sheet in row-major order: with ends = [8, 12]
                // and a second sheet 2 tiles wide, index 9 is local tile 1, so column 1, row 0,
                // cut at (16, 0).
                int col = (i - first) % w;
                int row = (i - first) / w;
                frames[i] = Image.createImage(images[n], col * tileSize, row * tileSize, tileSize, tileSize, 0);
            }
        }
        for (int i = 0; i < layerCount; i++) {
            for (int j = 0; j < mapWidth; j++) {
                for (int k = 0; k < mapHeight; k++) {
                    // Negative indices mark empty cells and never receive a frame.
                    if (tiles[i][k][j] != null && tiles[i][k][j].index >= 0) {
                        tiles[i][k][j].image = frames[tiles[i][k][j].index];
                    }
                }

            }
        }

        // clear nulled the buffer, so this allocates a new one filled with black; clampView below
        // paints the visible cells into it.
        createBuffer();
        // Each Tile keeps its own reference to its frame, so the temporary array is no longer
        // needed.
        for (int i = 0; i < size; i++) {
            frames[i] = null;
        }

        for (int i = 0; i < backgroundObjects.length; i++) {
            // Effect entries request a new image; other entities get onInteract instead and
            // consume no imageVariants entry, which keeps variantIndex in step with readMap.
            if (backgroundObjects[i] instanceof Effect) {
                Effect effect = (Effect) backgroundObjects[i];
                effect.image
                        = getImage(effect.imageName, imageVariants[0][variantIndex++]);
            } else {
                backgroundObjects[i].onInteract();

            }
        }
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof Effect) {
                Effect effect = (Effect) objects[i];
                effect.image
                        = getImage(effect.imageName, imageVariants[0][variantIndex++]);
            } else {
                objects[i].onInteract();

            }
        }
        for (int i = 0; i < foregroundObjects.length; i++) {
            if (foregroundObjects[i] instanceof Effect) {
                Effect effect = (Effect) foregroundObjects[i];
                effect.image
                        = getImage(effect.imageName, imageVariants[0][variantIndex++]);
            } else {
                foregroundObjects[i].onInteract();

            }
        }
        for (Sprite sprite = sprites.head; sprite != null; sprite = sprite.next) {
            sprite.onInteract();
        }
        // Clamps the view and paints every visible cell into the new buffer.
        clampView();
        imagesReleased = false;
    }

    /**
     * Opens fileName, with .map appended when missing, as a resource and hands it to readMap. x
     * and y are the player's start tile, used only when the file holds no record for the active
     * player; reloading skips the actor and event records.
     */
    public final void load(String fileName, int x, int y, boolean reloading) {
        // Each pending overlay gets update and is removed, so none carries over into the new map;
        // elementAt(0) is read again after every removal.
        while (GameData.overlays.size() > 0) {
            AnimatedEffect effect = (AnimatedEffect) GameData.overlays.elementAt(0);
            effect.update();
            GameData.overlays.removeElement(effect);
        }

        // Resets the loading bar to 0 with a target of 5 and repaints at once, before the slow
        // work starts.
        GameScreen.loadProgress = 0;
        GameScreen.loadingTick = 5;
        game.canvas.repaintNow();
        variantIndex = 0;
        if (!fileName.endsWith(".map")) {
            fileName += ".map";
        }
        mapName = fileName;
        DataInputStream dataInput = Util.openDataStream("/" + fileName);
        // A fresh table of 512 variant entries for each load; every tileset and Effect image
        // request consumes one, so a map can make at most 512 of them.
        imageVariants = new byte[1][512];
        readMap(dataInput, x, y, reloading);
        // A failure to close is ignored; readMap has already read everything it needs.
        try {
            dataInput.close();
        } catch (IOException e) {
        }
    }

    /**
     * Paces the loading screen: it repaints once per step from GameScreen.loadProgress up to
     * GameScreen.loadingTick with a 10 ms sleep each time and writes nothing back. With
     * loadProgress 0 and loadingTick 20, each call costs about 20 repaints and 200 ms.
     */
    private void waitForLoad() {
        for (int progress = GameScreen.loadProgress; progress < GameScreen.loadingTick; progress++) {
            game.canvas.repaintNow();
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Reads the map stream in one fixed order that the file must follow exactly: tileset names,
     * title, tile size, grid size, tile indices, transforms, passability, optional spawns, the
     * three object layers, actors, events, warps, drift layers and background colour. An
     * IOException abandons the rest silently, yet the bar still reaches 100 and the title is still
     * announced.
     */
    private void readMap(DataInputStream dataInput, int x, int y, boolean reloading) {
        ScriptRunner.clearScriptCache();

        waitForLoad();

        itemDrops.removeAllElements();
        interactables.removeAllElements();
        triggers.removeAllElements();
        // clear also releases the previous map's images and buffer and sets imagesReleased.
        clear();

        waitForLoad();

        mapEvents.removeAllElements();
        sprites.clear();

        waitForLoad();

        try {
            imageNames = new String[dataInput.readByte()];
            for (int i = 0; i < imageNames.length; i++) {
                imageNames[i] = dataInput.readUTF();
            }
            title = dataInput.readUTF();
            int tileWidth = dataInput.readInt();
            int tileHeight = dataInput.readInt();
            tileSize = tileWidth;
            tileSize = tileHeight;
            Image[] images = new Image[imageNames.length];
            int[] ends = new int[imageNames.length];

            int count = 0;
            for (int i = 0; i < images.length; i++) {
                images[i] = Util.loadImageScaled("/" + imageNames[i], imageVariants[0][variantIndex++]);
                // Same running-total scheme as reloadImages: ends[i] is the total through sheet i.
                int tileCount = images[i].getWidth() / tileWidth * (images[i].getHeight() / tileHeight);
                count += tileCount;
                ends[i] = count;
            }
            mapWidth = dataInput.readInt();
            mapHeight = dataInput.readInt();
            layerCount = dataInput.readByte();
            // Pixel extents use the static tileSize, which every TileMap instance shares.
            pixelWidth = TileMap.tileSize * mapWidth;
            pixelHeight = TileMap.tileSize * mapHeight;
            viewWidth = GameData.screenWidth;
            viewHeight = GameData.screenHeight;
            // Indexed [layer][row][col], while the file stores cells column by column, so the read
            // loops run col outer and row inner.
            tiles = new Tile[layerCount][mapHeight][mapWidth];

            Image[] frames = new Image[count];

            for (int i = 0; i < ends.length; i++) {
                int width = images[i].getWidth() / tileSize;
                int first = i == 0 ? 0 : ends[i - 1];
                int last = ends[i];
                for (int j = first; j < last; j++) {
                    int col = (j - first) % width * tileSize;
                    int row = (j - first) / width * tileSize;
                    frames[j] = Image.createImage(images[i], col, row, tileSize, tileSize, 0);
                }
            }
            for (int layer = 0; layer < layerCount; layer++) {
                for (int col = 0; col < mapWidth; col++) {
                    for (int row = 0; row < mapHeight; row++) {
                        // A negative index leaves the cell null; any other value must be below the
                        // total tile count, or frames[tileIndex] is out of range.
                        int tileIndex = dataInput.readInt();
                        if (tileIndex >= 0) {
                            tiles[layer][row][col] = new Tile(frames[tileIndex], tileIndex);
                        }
                    }
                }
            }

            for (int i = 0; i < frames.length; i++) {
                frames[i] = null;
            }

            // The transform block has one byte for every cell, empty ones included, in the same
            // layer, column, row order, so its length does not depend on how many tiles exist.
            for (int layer = 0; layer < layerCount; layer++) {
                for (int col = 0; col < mapWidth; col++) {
                    for (int row = 0; row < mapHeight; row++) {
                        byte transform = dataInput.readByte();
                        if (tiles[layer][row][col] != null) {
                            tiles[layer][row][col].setTransform(transform);
                        }
                    }
                }
            }
            // Passability is one boolean per cell with no layer dimension, read column by column
            // into [row][col].
            passable = new boolean[mapHeight][mapWidth];
            for (int col = 0; col < mapWidth; col++) {
                for (int row = 0; row < mapHeight; row++) {
                    passable[row][col] = dataInput.readBoolean();
                }

            }

            // An optional block of spawn records, each an id, x and y.
            if (dataInput.readBoolean()) {
                count = dataInput.readInt();
                TileMap liveLevel = game.level;
                game.level = this; // a scene map's enemies go onto that map, not into the live level
                for (int i = 0; i < count; i++) {
                    int spawnItemId = dataInput.readInt();
                    int spawnX = dataInput.readInt();
                    int spawnY = dataInput.readInt();
                    GameLoader.spawnActor(this.game, spawnItemId, spawnX, spawnY);
                }
                // Restores the level that was live before the block.
                game.level = liveLevel;
            }
            count = dataInput.readInt();
            // Each record is either an animated sprite (animation id and file) or an Effect
            // (transform byte and image name), and in both cases five ints follow: x, y, depth,
            // height and offsetY.
            backgroundObjects = new Entity[count];
            for (int i = 0; i < count; i++) {

                boolean isSprite = dataInput.readBoolean();
                int animId = -1;
                Entity entity;
                if (isSprite) {
                    animId = dataInput.readInt();
                    String animFile = dataInput.readUTF();
                    AnimatedSprite sprite = new AnimatedSprite();
                    sprite.loadAnimation(animFile, animId);
                    // A sprite whose animation has a body box joins interactables, and one with an
                    // attack box joins triggers; a sprite can join both.
                    if (sprite.animation.hasBodyBox(animId)) {
                        interactables.addElement(sprite);
                    }

                    if (sprite.animation.hasAttackBox(animId)) {
                        triggers.addElement(sprite);
                    }

                    entity = sprite;
                } else {
                    Effect effect = new Effect();

                    effect.imageTransform = dataInput.readByte();
                    effect.imageName = dataInput.readUTF();
                    // Each Effect image takes the next imageVariants entry; reloadImages repeats
                    // these requests in the same order.
                    effect.image = getImage(effect.imageName, imageVariants[0][variantIndex++]);
                    entity = effect;

                }

                // The record's position within its layer is stored in width.
                entity.width = i;
                entity.x = dataInput.readInt();
                entity.y = dataInput.readInt();
                entity.depth = dataInput.readInt();
                entity.height = dataInput.readInt();
                entity.offsetY = dataInput.readInt();
                backgroundObjects[i] = entity;

                // A nonzero offsetY also hands the sprite's animation to game.battle as a
                // MovingEntity on layer 0.
                if (entity.offsetY != 0) {
                    addObjectToGame((AnimatedSprite) entity, 0);
                }
            }

            count = dataInput.readInt();
            // Same record layout as the background layer; these are the entries render merges with
            // the sprites by y.
            objects = new Entity[count];
            for (int i = 0; i < count; i++) {

                boolean isSprite = dataInput.readBoolean();
                int animId = -1;
                Entity entity;
                if (isSprite) {
                    animId = dataInput.readInt();
                    String animFile = dataInput.readUTF();
                    AnimatedSprite sprite = new AnimatedSprite();
                    sprite.loadAnimation(animFile, animId);
                    if (sprite.animation.hasBodyBox(animId)) {
                        interactables.addElement(sprite);
                    }

                    if (sprite.animation.hasAttackBox(animId)) {
                        triggers.addElement(sprite);
                    }

                    entity = sprite;
                } else {
                    Effect effect = new Effect();

                    effect.imageTransform = dataInput.readByte();
                    effect.imageName = dataInput.readUTF();
                    effect.image = getImage(effect.imageName, imageVariants[0][variantIndex++]);
                    entity = effect;

                }

                entity.width = i;
                entity.x = dataInput.readInt();
                entity.y = dataInput.readInt();
                entity.depth = dataInput.readInt();
                entity.height = dataInput.readInt();
                entity.offsetY = dataInput.readInt();
                objects[i] = entity;

                if (entity.offsetY != 0) {
                    addObjectToGame((AnimatedSprite) entity, 1);
                }
            }

            count = dataInput.readInt();
            foregroundObjects = new Entity[count];
            // Foreground sprites never join interactables or triggers, unlike the two layers
            // above.
            for (int i = 0; i < count; i++) {
                boolean isSprite = dataInput.readBoolean();
                int animId = -1;
                Entity entity;
                if (isSprite) {
                    animId = dataInput.readInt();
                    String animFile = dataInput.readUTF();
                    AnimatedSprite sprite = new AnimatedSprite();
                    sprite.loadAnimation(animFile, animId);
                    entity = sprite;
                } else {
                    Effect effect = new Effect();

                    effect.imageTransform = dataInput.readByte();
                    effect.imageName = dataInput.readUTF();

                    effect.image = getImage(effect.imageName, imageVariants[0][variantIndex++]);
                    entity = effect;
                }
                entity.width = i;
                entity.x = dataInput.readInt();
                entity.y = dataInput.readInt();
                entity.depth = dataInput.readInt();
                entity.height = dataInput.readInt();
                entity.offsetY = dataInput.readInt();
                foregroundObjects[i] = entity;

                if (entity.offsetY != 0) {
                    addObjectToGame((AnimatedSprite) entity, 2);
                }
            }
            // Moves the loading target to 20 now that the layers are built.
            GameScreen.loadingTick = 20;

            boolean playerPlaced = false;

            waitForLoad();

            // On a reload the actor and event sections are still consumed to keep the stream
            // aligned. Each actor record is x, y and id ints plus state and facing bytes, 4 + 4 +
            // 4 + 1 + 1 = 14 bytes, so n actors are skipped as n * 14 bytes.
            if (reloading) {
                // With this set, the x and y given to load never move the player on a reload.
                playerPlaced = true;

                int actorCount = dataInput.readInt();
                dataInput.skip(actorCount * 14);
                skipEvents(dataInput);
            } else {
                playerPlaced = readActors(dataInput);
                readEvents(dataInput);
            }
            waitForLoad();

            // Chests are added after the actor section, so they join the sprite list that
            // readActors just filled.
            addChests();
            GameScreen.loadingTick = 40;
            waitForLoad();

            // The warp count is a single byte. Each warp is a target map name and four ints, read
            // left to right in the order the Warp constructor receives them.
            int warpCount = dataInput.readByte();
            warps = new Warp[warpCount];
            warpMarkers = new Entity[warpCount];
            for (int i = 0; i < warpCount; i++) {
                warps[i] = new Warp(dataInput.readUTF(), dataInput.readInt(), dataInput.readInt(), dataInput.readInt(), dataInput.readInt());
                AnimatedSprite sprite = new AnimatedSprite();
                // Markers sit at the centre of the warp's tile: tile (3, 5) at tileSize 16 gives
                // pixel (56, 88).
                sprite.x = warps[i].x * tileSize + tileSize / 2;
                sprite.y = warps[i].y * tileSize + tileSize / 2;
                sprite.setAnimation(new CachedAnimation("/" + GameConfig.mapLink), 0);
                warpMarkers[i] = sprite;
            }

            waitForLoad();

            readDriftLayers(dataInput);
            GameScreen.loadingTick = 80;

            // With no active-player record in the file, the player is placed at the centre of the
            // tile given to load.
            if (!playerPlaced) {
                game.placePlayers(x * tileSize + tileSize / 2, y * tileSize + tileSize / 2);
            }

            waitForLoad();
            game.clearActorState();
            waitForLoad();

            // drawOrder must hold every sprite plus every middle-layer object, since drawAll
            // stores both.
            drawOrder = new Entity[sprites.size + objects.length];
            sortNeeded = true;
            waitForLoad();
            // clear above nulled the buffer, so this allocates it for the current view size.
            if (buffer == null) {
                createBuffer();
            }
            waitForLoad();

            if (!reloading) {
                needsCenter = true; // a changemap / new game puts the view on the hero too, not only a warp step
                // centerOnPlayer acts only while needsCenter is set, and it clears the flag.
                centerOnPlayer();
            }
            waitForLoad();

            GameScreen.loadingTick = 90;

            // The buffer was just filled black, so this paints every visible cell into it.
            clampView();
            waitForLoad();

            // Runs the type-1 events once the map is built and the view is set.
            fireTriggers();
        } catch (IOException e) {
        }
        // Reached whether or not the stream failed.
        GameScreen.loadingTick = 100;

        // The title is queued as an announcement only when it is non-empty.
        if (title != null && !title.equals("")) {
            GameData.messageQueue.addElement(new Announcement(title, true));
        }
    }

    /**
     * Fires each event of type 1. After a firing the index steps back one, so the loop relies on
     * trigger taking that event out of mapEvents; the element that shifts into the slot is
     * examined next.
     */
    private void fireTriggers() {
        for (int i = 0; i < mapEvents.size(); i++) {
            MapEvent event = (MapEvent) mapEvents.elementAt(i);
            if (event.type == 1) {
                event.trigger(game);
                i--;
            }
        }
    }

    /**
     * Places every global chest whose mapPrefix begins mapName (a prefix "cave" matches
     * "cave2.map"). Each chest gets onInteract, is centred on its spawn tile (tileSize >> 1 is
     * half a tile), and is added to the sprite list.
     */
    private void addChests() {
        Vector spritesInMap = new Vector(8, 8);

        for (int i = 0; i < GameData.chests.length; i++) {
            if (mapName.startsWith(GameData.chests[i].mapPrefix)) {
                spritesInMap.addElement(GameData.chests[i]);
            }

        }

        for (int i = 0; i < spritesInMap.size(); i++) {
            Chest chest = (Chest) spritesInMap.elementAt(i);
            chest.onInteract();
            chest.setPosition(chest.spawnTileX * tileSize + (tileSize >> 1), chest.spawnTileY * tileSize + (tileSize >> 1));
            sprites.add(chest);
        }

        spritesInMap.removeAllElements();
    }

    /**
     * Reads the images that drift across the map: a name, a start x and y as shorts, per-axis step
     * periods in frames as bytes, and whether the layer draws behind the tiles. The map's
     * background colour follows as the last int of the file.
     */
    private void readDriftLayers(DataInputStream dataInput) throws IOException {
        int numAnimations = dataInput.readByte();
        driftLayers = new CellInfo[numAnimations];
        for (int i = 0; i < numAnimations; i++) {

            driftLayers[i] = new CellInfo(this);

            driftLayers[i].name = dataInput.readUTF();
            // Loaded directly rather than through getImage, so these images consume no
            // imageVariants entry.
            driftLayers[i].icon = Util.loadImage("/" + driftLayers[i].name);
            driftLayers[i].x = dataInput.readShort();
            driftLayers[i].y = dataInput.readShort();
            driftLayers[i].xStepTicks = dataInput.readByte();
            driftLayers[i].yStepTicks = dataInput.readByte();
            driftLayers[i].behindMap = dataInput.readBoolean();
        }

        backColor = dataInput.readInt();
    }

    /**
     * Consumes the event section without creating events. Each record mirrors readEvents: four
     * shorts (the 4 * 2 skip counts them as 8 bytes), a byte, a boolean, a UTF string, a short (2
     * bytes) and a boolean. The UTF string has a variable length, so it is read rather than
     * skipped.
     */
    private static void skipEvents(DataInputStream in) throws IOException {
        int count = in.readInt();

        for (int j = 0; j < count; j++) {
            in.skip(4 * 2);
            in.readByte();
            in.readBoolean();
            in.readUTF();
            in.skip(2);
            in.readBoolean();
        }

    }

    /**
     * Arguments are evaluated left to right, so the reads happen in parameter order; the UTF path
     * gets a leading slash to form a resource name.
     */
    private void readEvents(DataInputStream dataInput) throws IOException {
        int count = dataInput.readInt();
        for (int i = 0; i < count; i++) {
            GameLoader.addEvent(this, dataInput.readShort(), dataInput.readShort(), dataInput.readShort(), dataInput.readShort(), dataInput.readByte(), dataInput.readBoolean(), "/" + dataInput.readUTF(), dataInput.readShort(), dataInput.readBoolean());
        }

    }

    /**
     * The record whose id equals the active player's width moves the existing player through
     * placePlayers; every other id becomes a new Sprite in the list. Returns true when the
     * player's record was found, which stops readMap from placing the player at the load tile.
     */
    private boolean readActors(DataInputStream dataInput) throws IOException {
        boolean playerSpawned = false;
        game.collectActors(sprites);

        int playerCount = dataInput.readInt();
        for (int i = 0; i < playerCount; i++) {
            int x = dataInput.readInt();
            int y = dataInput.readInt();
            int id = dataInput.readInt();
            byte state = dataInput.readByte();
            byte facing = dataInput.readByte();

            Sprite actor = null;
            if (id == game.getActivePlayer().width) {
                actor = game.getActivePlayer();
                game.placePlayers(x, y);

                playerSpawned = true;
            } else {
                actor = new Sprite(id, game.getActivePlayer(), game.actionHandler);
                sprites.add(actor);
            }
            // Position, state and facing are applied to the player too, after placePlayers.
            actor.setPosition(x, y);
            actor.setState(state);
            actor.setDirection(facing);
        }

        return playerSpawned;
    }

    /**
     * Builds a MovingEntity from the sprite's x, its bottom, offsetY, the layer and its animation
     * frame, with the other numeric arguments fixed, and adds it to game.battle.
     */
    private void addObjectToGame(AnimatedSprite sprite, int layer) {
        if (sprite.offsetY != 0) {
            game.battle.addEntity(new MovingEntity(sprite.getX(), sprite.getBottom(), 0, 0, 0, 0, sprite.offsetY, 3, layer, true, false, sprite.animation,
                    sprite.animIndex), false);
        }
    }

    /**
     * Exchange sort, ascending by getBottom and in place: any later entry with a smaller bottom is
     * swapped into slot i, so after pass i that slot holds the smallest remaining bottom. Entries
     * with equal bottoms may not keep their order.
     */
    public static void sortByY(Entity[] objs) {
        for (int i = 0; i < objs.length; i++) {
            for (int j = i + 1; j < objs.length; j++) {
                Entity first, second;
                first = objs[i];
                second = objs[j];

                if ((first.getBottom()) > (second.getBottom())) {
                    objs[i] = second;
                    objs[j] = first;
                }
            }
        }
    }

    /**
     * Appends the additions to the middle layer and re-sorts it, resizing drawOrder and setting
     * sortNeeded so that drawAll rebuilds the merged order.
     */
    public final void addObjects(Entity[] additions, int type) {
        Entity[] array = objects;
        Vector vector = new Vector(array.length + additions.length);
        for (int i = 0; i < array.length; i++) {
            vector.addElement(array[i]);
        }

        for (int i = 0; i < additions.length; i++) {
            vector.addElement(additions[i]);
        }

        Entity[] newArray = new Entity[vector.size()];
        vector.copyInto(newArray);
        objects = newArray;

        drawOrder = new Entity[sprites.size + objects.length];
        sortNeeded = true;
        // Sorting newArray sorts objects as well, since both refer to the same array.
        sortByY(newArray);
    }

    /**
     * Copies the chosen layer (0 background, 1 middle, 2 foreground) into an array one longer,
     * puts the entity at the end, then sorts it by bottom. Only the middle layer resets drawOrder,
     * because drawAll merges only that layer with the sprites. Any other type leaves source null,
     * and the call fails on source.length.
     */
    public final void addObject(Entity entity, int type) {
        Entity[] source = null;
        switch (type) {
            case 0:
                source = backgroundObjects;
                break;
            case 1:
                source = objects;
                break;
            case 2:
                source = foregroundObjects;
                break;
            default:
                break;
        }
        Vector vector = new Vector(source.length + 1);
        for (int i = 0; i < source.length; i++) {
            vector.addElement(source[i]);
        }

        vector.addElement(entity);
        Entity[] newArray = new Entity[vector.size()];
        vector.copyInto(newArray);
        switch (type) {
            case 0:
                backgroundObjects = newArray;
                break;
            case 1:
                objects = newArray;

                drawOrder = new Entity[sprites.size + objects.length];
                sortNeeded = true;
                break;
            case 2:
                foregroundObjects = newArray;
                break;
            default:
                break;
        }
        sortByY(newArray);
    }

    /**
     * Keeps every middle-layer entity that equals none of removals and calls update on each one it
     * drops, then rebuilds drawOrder and re-sorts. Matching uses equals, so every copy of a
     * removed entry goes.
     */
    public final void removeObjects(Entity[] removals, int type) {
        Entity[] array = objects;
        Vector vector = new Vector(array.length - 1);
        for (int i = 0; i < array.length; i++) {

            Entity entity = array[i];
            boolean contains = false;
            for (int j = 0; j < removals.length; j++) {
                if (entity.equals(removals[j])) {
                    contains = true;
                    break;
                }
            }

            if (contains) {
                entity.update();

            } else {
                vector.addElement(entity);

            }
        }

        Entity[] newArray = new Entity[vector.size()];
        vector.copyInto(newArray);
        objects = newArray;

        drawOrder = new Entity[sprites.size + objects.length];
        sortNeeded = true;
        sortByY(newArray);
    }

    /**
     * Rebuilds the chosen layer without any entry equal to removal and calls update on removal
     * once, even when the layer did not hold it. As in addObject, only layer 1 also resets
     * drawOrder.
     */
    public final void removeObject(Entity removal, int type) {
        Entity[] source = null;
        switch (type) {
            case 0:
                source = backgroundObjects;
                break;
            case 1:
                source = objects;
                break;
            case 2:
                source = foregroundObjects;
                break;
            default:
                break;
        }

        Vector vector = new Vector(source.length - 1);

        for (int i = 0; i < source.length; i++) {
            Entity entity = source[i];

            if (!entity.equals(removal)) {
                vector.addElement(entity);
            }

        }

        removal.update();

        Entity[] newArray = new Entity[vector.size()];
        vector.copyInto(newArray);
        switch (type) {
            case 0:
                backgroundObjects = newArray;
                break;
            case 1:
                this.objects = newArray;

                drawOrder = new Entity[sprites.size + this.objects.length];
                sortNeeded = true;
                break;
            case 2:
                foregroundObjects = newArray;
                break;
            default:
                break;
        }
        sortByY(newArray);
    }

    // Draws the wrap-around tile buffer onto the screen, split into up to four pieces
    private void drawTiled(Graphics g) {
        int bufferWidth = this.bufferWidth;
        int bufferHeight = this.bufferHeight;
        // The buffer wraps: map cell (i, j) sits at slot (i mod columns, j mod rows), so the
        // view's left edge falls at viewX % bufferWidth. With tileSize 16, viewWidth 176 and
        // bufferWidth 192, viewX 100 gives startX 100 and endX 276 % 192 = 84.
        int startX = viewX % bufferWidth;
        int startY = viewY % bufferHeight;
        int endX = (viewX + viewWidth) % bufferWidth;
        int endY = (viewY + viewHeight) % bufferHeight;
        // startX <= endX means the view does not cross the buffer edge on that axis. The buffer is
        // always larger than the view, so the two are never equal.
        boolean partialX = startX <= endX;
        boolean partialY = startY <= endY;

        if (partialX && partialY) {
            drawRegion(g, startX, startY, viewWidth, viewHeight, 0, 0);
        } else if (partialY) {
            // In the example, the 92 pixels from buffer x 100 go to screen x 0, and the 84 pixels
            // from buffer x 0 follow at screen x 92, 176 in total.
            int leftWidth = bufferWidth - startX;
            drawRegion(g, startX, startY, leftWidth, viewHeight, 0, 0);
            drawRegion(g, 0, startY, endX, viewHeight, leftWidth, 0);
        } else if (partialX) {
            int topHeight = bufferHeight - startY;
            drawRegion(g, startX, startY, viewWidth, topHeight, 0, 0);
            drawRegion(g, startX, 0, viewWidth, endY, 0, topHeight);
        } else {
            // Wrapping on both axes needs four pieces, one for each quadrant of the buffer.
            int leftWidth = bufferWidth - startX;
            int topHeight = bufferHeight - startY;
            drawRegion(g, startX, startY, leftWidth, topHeight, 0, 0);
            drawRegion(g, 0, startY, endX, topHeight, leftWidth, 0);
            drawRegion(g, startX, 0, leftWidth, endY, 0, topHeight);
            drawRegion(g, 0, 0, endX, endY, leftWidth, topHeight);
        }
    }

    /**
     * Shows a w by h window of the buffer, starting at (srcX, srcY), at (destX, destY): it clips
     * to the destination and offsets the whole image. clipRect intersects with the current clip,
     * which is restored afterwards so later drawing is not confined.
     */
    private void drawRegion(Graphics g, int srcX, int srcY, int w, int h, int destX, int destY) {
        int savedX = g.getClipX();
        int savedY = g.getClipY();
        int savedW = g.getClipWidth();
        int savedH = g.getClipHeight();
        g.clipRect(destX, destY, w, h);
        g.drawImage(buffer, destX - srcX, destY - srcY, 0);
        g.setClip(savedX, savedY, savedW, savedH);
    }

    /**
     * Only moves the view and flags needsRedraw; render clamps the position and paints the newly
     * exposed cells on its next call.
     */
    private void setView(int x, int y) {
        viewX = x;
        viewY = y;
        needsRedraw = true;
    }

    /**
     * Sizes the buffer to the view plus at least one tile per axis, so a partly visible column or
     * row at each edge fits. A size that is a multiple of tileSize gets one extra tile (176 at 16
     * gives 192); any other size is rounded down and gets two (170 gives 160 + 32 = 192). An
     * existing buffer is only refilled, so it keeps the size of its first allocation.
     */
    private final void createBuffer() {
        bufferWidth = viewWidth;
        bufferHeight = viewHeight;
        if (viewWidth % tileSize != 0) {
            bufferWidth = viewWidth / tileSize * tileSize + (tileSize << 1);
        } else {
            bufferWidth += tileSize;
        }
        if (viewHeight % tileSize != 0) {
            bufferHeight = viewHeight / tileSize * tileSize + (tileSize << 1);
        } else {
            bufferHeight += tileSize;
        }

        if (buffer == null) {
            buffer = Image.createImage(bufferWidth, bufferHeight);
            bufferGraphics = buffer.getGraphics();
        }
        bufferGraphics.setColor(0xFF000000);
        bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
    }

    /**
     * Keeps the view inside the map, applying the lower bounds before the upper ones, then takes
     * the inclusive cell range it covers and paints all of it. With viewX 100, viewWidth 176 and
     * tileSize 16 this is columns 6 to 17, twelve columns, exactly the 192-pixel buffer.
     */
    private final void clampView() {
        if (viewX < 0) {
            viewX = 0;
        }
        if (viewY < 0) {
            viewY = 0;
        }
        if (viewX > pixelWidth - viewWidth) {
            viewX = pixelWidth - viewWidth;
        }
        if (viewY > pixelHeight - viewHeight) {
            viewY = pixelHeight - viewHeight;
        }

        cellLeft = viewX / tileSize;
        cellTop = viewY / tileSize;
        cellRight = (viewX + viewWidth) / tileSize;
        cellBottom = (viewY + viewHeight) / tileSize;

        drawCells(cellLeft, cellTop, cellRight, cellBottom);
    }

    /**
     * Paints every layer of an inclusive cell range into the buffer at wrapped slots; width and
     * height are the right and bottom cell indices, not sizes. Cells past the map edge are
     * skipped.
     */
    private final void drawCells(int x, int y, int width, int height) {
        int columns = bufferWidth / tileSize;
        int rows = bufferHeight / tileSize;
        for (int layer = 0; layer < layerCount; layer++) {
            for (int j = y; j <= height && j < mapHeight; j++) {
                for (int i = x; i <= width && i < mapWidth; i++) {
                    // With 12 buffer columns, cell 18 lands in slot 6 at x 96, over cell 6, which
                    // has scrolled out of the view.
                    int px = i % columns * tileSize;
                    int py = j % rows * tileSize;
                    // Layers are painted in order, so higher layers cover lower ones in the
                    // buffer.
                    if (tiles[layer][j][i] != null) {
                        tiles[layer][j][i].draw(bufferGraphics, px, py);
                    }
                }
            }

        }

    }

    /**
     * Fills the screen with backColor, then draws either only the sprites (spritesOnly) or the
     * full scene in this order: drift layers behind, tile buffer, background layer, item-drop
     * text, warp markers, middle layer merged with the sprites, foreground layer, and drift layers
     * in front.
     */
    public final void render(Graphics g, int offsetX, int offsetY, boolean transparency) {
        g.setColor(backColor);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.translate(0, 0);
        if (spritesOnly) {
            for (Sprite sprite = sprites.head; sprite != null; sprite = sprite.next) {
                // This mode draws the sprites in list order, without the merge by y.
                if (isInView(sprite.x, sprite.y, sprite.depth, sprite.height)) {
                    sprite.draw(g, viewX, viewY);

                }
            }

            g.translate(0, 0);
        } else {
            drawDriftLayers(g, true);
            // After a view move it clamps as clampView does but paints only the cells that entered
            // the view; cells already in the buffer stay.
            if (needsRedraw) {
                if (viewX < 0) {
                    viewX = 0;
                }
                if (viewY < 0) {
                    viewY = 0;
                }
                if (viewX > pixelWidth - viewWidth) {
                    viewX = pixelWidth - viewWidth;
                }
                if (viewY > pixelHeight - viewHeight) {
                    viewY = pixelHeight - viewHeight;
                }

                int newCellLeft = viewX / tileSize;
                int newCellTop = viewY / tileSize;
                int newCellRight = (viewX + viewWidth) / tileSize;
                int newCellBottom = (viewY + viewHeight) / tileSize;
                // Scrolling right from columns 6..17 to 7..18 paints column 18 over the new row
                // range; a jump of several columns paints all of them. A move left paints from
                // newCellLeft up to the old left column minus one.
                if (newCellLeft != cellLeft || newCellRight != cellRight) {
                    if (newCellRight > cellRight) {

                        drawCells(cellRight + 1, newCellTop, newCellRight, newCellBottom);
                    } else if (newCellLeft < cellLeft) {

                        drawCells(newCellLeft, newCellTop, cellLeft - 1, newCellBottom);
                    }

                    cellLeft = newCellLeft;
                    cellRight = newCellRight;
                }
                // Rows are handled after columns and use the new column range, so the corner of a
                // diagonal move is painted too.
                if (newCellTop != cellTop || newCellBottom != cellBottom) {
                    if (newCellBottom > cellBottom) {

                        drawCells(newCellLeft, cellBottom + 1, newCellRight, newCellBottom);
                    } else if (newCellTop < cellTop) {

                        drawCells(newCellLeft, newCellTop, newCellRight, cellTop - 1);
                    }

                    cellTop = newCellTop;
                    cellBottom = newCellBottom;
                }

                drawTiled(g);
                needsRedraw = false;
            } else {
                drawTiled(g);
            }
            drawAll(backgroundObjects, g, viewX, viewY);

            for (int i = 0; i < itemDrops.size(); i++) {
                ItemPickup light = (ItemPickup) itemDrops.elementAt(i);
                // Drops are stored by tile; half a tile reaches the cell centre, and subtracting
                // the view gives screen coordinates.
                int x = light.posX * getTileSizeStatic() + (tileSize >> 1) - viewX;
                int y = light.posY * getTileSizeStatic() + (tileSize >> 1) - viewY;
                light.textSprite.advance(0, -1);
                light.textSprite.draw(g, x, y);

            }

            drawAll(warpMarkers, g, viewX, viewY);

            // The middle layer and the sprites share one y-ordered pass, and transparency decides
            // whether the sprites take part.
            drawAll(objects, this.sprites, g, viewX, viewY, transparency);

            drawAll(foregroundObjects, g, viewX, viewY);

            drawDriftLayers(g, false);
            g.translate(0, 0);
        }
    }

    /**
     * Draws the layers whose behindMap equals background and advances them, so each layer moves
     * once per render call. A layer steps one pixel on an axis every xStepTicks or yStepTicks
     * frames, and a period of 0 keeps that axis still; xStepTicks 3 moves it one pixel every third
     * frame.
     */
    private void drawDriftLayers(Graphics g, boolean background) {

        for (int i = 0; i < driftLayers.length; i++) {
            if (driftLayers[i].behindMap == background) {
                CellInfo info = driftLayers[i];

                // Positions are in map pixels. Subtracting the owner's view gives screen
                // coordinates, and a layer wholly off screen is not drawn but still advances.
                int x = info.x - info.owner.viewX;
                int y = info.y - info.owner.viewY;
                if (!(x + info.icon.getWidth() < 0 || x > GameData.screenWidth
                        || y + info.icon.getHeight() < 0 || y > GameData.screenHeight)) {
                    g.drawImage(info.icon, x, y, Graphics.TOP | Graphics.LEFT);

                }
                info.xTicks++;
                info.yTicks++;

                if (info.xStepTicks != 0 && info.xTicks == info.xStepTicks) {
                    info.xTicks = 0;
                    info.x++;

                }
                if (info.yStepTicks != 0 && info.yTicks == info.yStepTicks) {
                    info.yTicks = 0;
                    info.y++;

                }
                // A layer that passes the right or bottom map edge restarts at 0, and one wholly
                // past the left or top edge restarts at the far edge.
                if (info.x + info.icon.getWidth() < 0) {
                    info.x = info.owner.pixelWidth;
                } else if (info.x > info.owner.pixelWidth) {
                    info.x = 0;
                }
                if (info.y + info.icon.getHeight() < 0) {
                    info.y = info.owner.pixelHeight;
                } else if (info.y > info.owner.pixelHeight) {
                    info.y = 0;
                }
            }
        }
    }

    /**
     * Draws every entity in array order with no visibility test, passing the view origin to each.
     */
    private static void drawAll(Entity[] entities, Graphics g, int viewX, int viewY) {
        for (int i = 0; i < entities.length; i++) {
            Entity entity = entities[i];
            entity.draw(g, viewX, viewY);
        }

    }

    // Draws objects and sprites interleaved by their y position, caching the order until it is marked dirty
    private void drawAll(Entity[] entities, EntityList list, Graphics g, int viewX, int viewY, boolean transparency) {
        if (sortNeeded) {
            if (drawOrder.length != sprites.size + entities.length) {
                drawOrder = new Entity[sprites.size + entities.length];
            }

            // Selection sort on the list, ascending by y. For each node current, the smallest-y
            // node from current onward is found together with its predecessor beforeMin and
            // spliced into current's place; previous is the node before current, so the splice can
            // relink it.
            if (list.head != null) {
                // selection sort of the linked sprite list by y
                Sprite previous = null;
                Sprite beforeMin = null;
                Sprite min;
                for (Sprite current = list.head; current.next != null; current = min.next) {
                    min = current;
                    for (Sprite probe = current; probe.next != null; probe = probe.next) {
                        if (min.y > probe.next.y) {
                            beforeMin = probe;
                            min = probe.next;
                        }
                    }

                    if (current != min) {
                        if (current == list.head) {
                            list.head
                                    = min;
                        } else {
                            previous.next = min;
                        }
                        Sprite afterMin = min.next;
                        // Adjacent nodes only swap their links. Otherwise min takes current's
                        // successor, current goes into min's old slot after beforeMin, and current
                        // takes min's old successor.
                        if (current.next == min) {
                            min.next
                                    = current;
                            current.next
                                    = afterMin;
                        } else {
                            min.next
                                    = current.next;
                            beforeMin.next
                                    = current;
                            current.next
                                    = afterMin;
                        }
                    }
                    // The next pass starts at min.next, which after the swap is the node that
                    // followed current.
                    previous = min;
                }
            }

            sortNeeded = false;
            // The merge below fills drawOrder and draws in the same pass; later frames replay
            // drawOrder until sortNeeded is set again.
            drawCount = 0;
            Sprite sprite = list.head;
            // With no layer objects, only the sprites are drawn, and only when transparency is
            // set.
            if (entities == null || entities.length == 0) {
                if (transparency) {
                    drawOrder[drawCount++] = sprite;
                    if (isInView(sprite.x, sprite.y, sprite.depth, sprite.height)) {
                        sprite.draw(g, viewX, viewY);
                    }
                    while (sprite.next != null) {
                        sprite = sprite.next;
                        drawOrder[drawCount++] = sprite;
                        if (isInView(sprite.x, sprite.y, sprite.depth, sprite.height)) {
                            sprite.draw(g, viewX, viewY);
                        }
                    }
                }
            } else {
                // Merges two sorted sequences: objects by bottom, sprites by y. A sprite whose y
                // lies above the current object's bottom goes first, and the loop revisits the
                // same object. Bottoms 40 and 80 with sprite ys 30, 60 and 100 give 30, 40, 60,
                // 80, 100. On a tie the object comes first, so the sprite draws over it.
                for (int i = 0; i < entities.length; i++) {
                    Entity entity = entities[i];
                    if (transparency) {
                        if (sprite != null) {
                            int y = sprite.y;
                            if (entity.getBottom() > y) {
                                drawOrder[drawCount++] = sprite;
                                if (isInView(sprite.x, sprite.y, sprite.depth, sprite.height)) {
                                    sprite.draw(g, viewX, viewY);
                                }
                                sprite = sprite.next;
                                i--;
                                continue;
                            }
                        }
                        drawOrder[drawCount++] = entity;
                        if (overlapsView(entity.x, entity.y, entity.depth, entity.height)) {
                            entity.draw(g, viewX, viewY);
                        }
                        continue;
                    }
                    // Without transparency no sprite is drawn or recorded, so drawOrder and
                    // drawCount then hold only the objects.
                    drawOrder[drawCount++] = entity;

                    if (overlapsView(entity.x, entity.y, entity.depth, entity.height)) {
                        entity.draw(g, viewX, viewY);
                    }
                }
                // Sprites that lie below every object are drawn last.
                if (transparency) {
                    if (sprite != null) {
                        drawOrder[drawCount++] = sprite;
                        if (isInView(sprite.x, sprite.y, sprite.depth, sprite.height)) {
                            sprite.draw(g, viewX, viewY);
                        }
                        while (sprite.next != null) {
                            sprite = sprite.next;
                            drawOrder[drawCount++] = sprite;
                            if (isInView(sprite.x, sprite.y, sprite.depth, sprite.height)) {
                                sprite.draw(g, viewX, viewY);
                            }
                        }
                    }
                }
            }
        } else {
            // On replay, sprites use isInView, which takes y as the bottom edge, and other
            // entities use overlapsView, which takes y as the top.
            for (int i = 0; i < drawCount; i++) {
                Entity entity = drawOrder[i];

                if (entity instanceof Sprite) {
                    if (isInView(entity.x, entity.y, entity.depth, entity.height)) {
                        entity.draw(g, viewX, viewY);

                    }
                } else if (overlapsView(entity.x, entity.y, entity.depth, entity.height)) {
                    entity.draw(g, viewX, viewY);

                }
            }

        }
    }

    /**
     * The visibility test for sprites. The span x to x + depth must touch the view horizontally,
     * and y is taken as the foot, so the sprite spans y - height to y; the foot must be at or
     * below the view top and the head at or above the view bottom.
     */
    private boolean isInView(int x, int y, int depth, int height) {
        if (x + depth >= viewX && x <= viewX + viewWidth && y >= viewY && y - height <= viewY + viewHeight) {
            return true;
        }

        return false;
    }

    /**
     * A rectangle test with y as the top edge: the entity spans x to x + depth and y to y + height
     * and counts as visible when both spans touch the view, edges included.
     */
    private boolean overlapsView(int x, int y, int depth, int height) {
        if (x + depth >= viewX && x <= viewX + viewWidth && y + height >= viewY && y <= viewY + viewHeight) {
            return true;
        }

        return false;
    }

    /**
     * Whether mover may stand on tile (x, y). Tiles outside the grid are blocked and the mover's
     * own tile is always free. A solid, collidable sprite other than mover blocks the tile its
     * pixel position falls in (x 40 at tileSize 16 is tile 2); otherwise passable decides. With a
     * null mover, no tile counts as its own.
     */
    public final boolean isFree(Sprite mover, int x, int y) {
        // passable is [row][col], so passable[0].length is the map width and passable.length its
        // height.
        if (x < 0 || y < 0 || x >= passable[0].length || y >= passable.length) {
            return false;
        }

        if (mover != null && mover.tileX == x && mover.tileY == y) {
            return true;
        }
        for (Sprite sprite = sprites.head; sprite != null; sprite = sprite.next) {
            if (sprite.solid && sprite.collidable
                    && !sprite.equals(mover)
                    && sprite.x / tileSize == x
                    && sprite.y / tileSize == y) {
                return false;
            }
        }
        return passable[y][x];
    }

    /**
     * A grid lookup with no sprite checks; unlike isFree, row 0 and column 0 also report false.
     */
    public final boolean isPassable(int x, int y) {
        if (x < 1 || y < 1 || x >= passable[0].length || y >= passable.length) {
            return false;
        }

        return passable[y][x];
    }

    /**
     * Both getters return the static tileSize that all maps share.
     */
    public static int getTileSize() {
        return getTileSizeStatic();
    }

    public static int getTileSizeStatic() {
        return tileSize;
    }

    public final int getMapHeight() {
        return mapHeight;
    }

    public final int getMapWidth() {
        return mapWidth;
    }

    /**
     * Runs once per needsCenter request: it centres the view on the sprite with
     * GameData.cameraTargetId and clamps to the map. With viewWidth 176 and pixelWidth 320, player
     * x 40 gives 0 and x 300 gives 212, clamped to 144. The final max with 0 applies last, so a
     * map narrower than the view is shown from 0.
     */
    public final void centerOnPlayer() {
        if (needsCenter) {
            Sprite player = sprites.findById(GameData.cameraTargetId);
            int left = player.x - (viewWidth >> 1) > 0 ? player.x - (viewWidth >> 1) : 0;
            int top = player.y - (viewHeight >> 1) > 0 ? player.y - (viewHeight >> 1) : 0;
            int clampedLeft = left < pixelWidth - viewWidth ? left : pixelWidth - viewWidth;
            int clampedTop = top < pixelHeight - viewHeight ? top : pixelHeight - viewHeight;
            setView(clampedLeft > 0 ? clampedLeft : 0, clampedTop > 0 ? clampedTop : 0);
            needsCenter = false;
        }
    }

    /**
     * Clamps a requested top-left corner as centerOnPlayer does and clears needsCenter, so a
     * pending centring cannot override the scroll.
     */
    public final void scrollTo(int x, int y) {
        int left = x > 0 ? x : 0;
        int top = y > 0 ? y : 0;
        int clampedLeft = left < pixelWidth - viewWidth ? left : pixelWidth - viewWidth;
        int clampedTop = top < pixelHeight - viewHeight ? top : pixelHeight - viewHeight;
        setView(clampedLeft > 0 ? clampedLeft : 0, clampedTop > 0 ? clampedTop : 0);
        needsCenter = false;
    }

    /**
     * Restores a saved game in the order writeState writes it: map name and player tile, then for
     * each sprite its id, x, y, facing and stateValue. The map is loaded fresh with its own actors
     * first, and the saved values then overwrite the sprites found by id.
     */
    public final void readState(DataInputStream in) throws IOException {
        String fileName = in.readUTF();
        int x = in.readInt();
        int y = in.readInt();

        load(fileName, x, y, false);
        int count = in.readInt();

        for (int i = 0; i < count; i++) {
            int id = in.readInt();
            int xPos = in.readInt();
            int yPos = in.readInt();
            int facing = in.readInt();
            int stateValue = in.readInt();
            Sprite sprite = sprites.findById(id);

            sprite.x = xPos;
            sprite.y = yPos;
            sprite.setDirection(facing);
            sprite.stateValue = stateValue;
        }

    }

    /**
     * Saves the live level's map name, the active player's tile, and each sprite whose width is 0
     * or more. The first loop counts the negative ones, so the written count matches the records
     * that follow.
     */
    public final void writeState(DataWriter writer) {
        writer.write(game.level.mapName);
        writer.write(game.getActivePlayer().x / tileSize);
        writer.write(game.getActivePlayer().y / tileSize);

        Sprite sprite = sprites.head;

        int unusedCount = 0;
        for (; sprite != null; sprite = sprite.next) {
            if (sprite.width < 0) {
                unusedCount++;
            }
        }

        writer.write(sprites.size - unusedCount);
        for (sprite = sprites.head; sprite != null; sprite = sprite.next) {
            if (sprite.width > -1) {
                writer.write(sprite.width);
                writer.write(sprite.x);
                writer.write(sprite.y);
                writer.write(sprite.direction);
                writer.write(sprite.stateValue);
            }
        }

    }

    /**
     * The first warp whose tile matches starts the map change and returns true; with no match,
     * nothing happens.
     */
    public final boolean useWarpAt(int tileX, int tileY) {
        for (int i = 0; i < warps.length; i++) {
            Warp warp = warps[i];

            if (warp.x == tileX && warp.y == tileY) {
                GameLoader.changeMap(game.canvas, warp.targetMap, warp.targetX, warp.targetY);

                return true;
            }
        }

        return false;
    }

    /**
     * Makes drawAll re-sort the sprites and rebuild the draw order on the next render.
     */
    public final void markDirty() {
        sortNeeded = true;
    }
    /**
     * Static, so every TileMap shares it. readMap overwrites it from each map file, and pixel
     * sizes, buffer layout and all tile conversions depend on it.
     */
    public static int tileSize = 16;
    public int mapWidth;
    public int mapHeight;
    /**
     * tileSize times the map's width or height in cells.
     */
    public int pixelWidth;
    public int pixelHeight;
    /**
     * One flag per cell, [row][col], shared by all layers.
     */
    public boolean[][] passable;
    public String mapName;
    public PlayScene game;
    /**
     * Layer 0, drawn after the tile buffer and before the middle layer.
     */
    public Entity[] backgroundObjects;
    /**
     * Layer 1, kept sorted by getBottom and merged with the sprites in drawAll.
     */
    public Entity[] objects;
    public Entity[] foregroundObjects;
    /**
     * Linked list of actors and chests, walked through head and next.
     */
    public EntityList sprites;
    /**
     * ItemPickup entries drawn at their tile centres on each frame.
     */
    public Vector itemDrops;
    /**
     * Background and middle-layer sprites whose animation has a body box.
     */
    public Vector interactables;
    /**
     * Background and middle-layer sprites whose animation has an attack box.
     */
    public Vector triggers;
    /**
     * Top-left of the view in map pixels.
     */
    public int viewX;
    public int viewY;
    /**
     * Set by setView and cleared by render once the new cells are painted.
     */
    public boolean needsRedraw;
    public boolean spritesOnly;
    public boolean viewLocked;
    public boolean cinematic;
    public boolean drawProjectiles = true;
    public boolean inputLocked;
    public boolean scriptActive;
    /**
     * Set whenever the middle layer or the sprite order may have changed; drawAll clears it after
     * rebuilding drawOrder.
     */
    public boolean sortNeeded;
    /**
     * While set, centerOnPlayer moves the view; centerOnPlayer and scrollTo both clear it.
     */
    public boolean needsCenter;
    public Vector mapEvents;
    /**
     * [layer][row][col]; null marks an empty cell.
     */
    private Tile[][][] tiles;
    private int viewWidth;
    private int viewHeight;
    /**
     * The next imageVariants[0] entry for an image request; readMap and reloadImages both start it
     * at 0.
     */
    private int variantIndex;
    private String[] imageNames;
    private int layerCount;
    private int spare;
    /**
     * Inclusive cell range currently painted in the buffer; render compares against it to find the
     * cells to paint.
     */
    private int cellLeft;
    private int cellTop;
    private int cellRight;
    private int cellBottom;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Wrap-around cache of the tile layers, at least one tile larger than the view on each axis.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    private String title;
    /**
     * True from clear until the next reloadImages finishes.
     */
    private boolean imagesReleased;
    private int backColor;
    /**
     * One row of per-image values, consumed in request order.
     */
    private byte[][] imageVariants;
    /**
     * One marker sprite per warp, at the same index.
     */
    private Entity[] warpMarkers;
    private Warp[] warps;
    private CellInfo[] driftLayers;
    private int drawCount;
    /**
     * Sprites and middle-layer objects in the last computed draw order; only the first drawCount
     * entries are valid.
     */
    private Entity[] drawOrder;
}
