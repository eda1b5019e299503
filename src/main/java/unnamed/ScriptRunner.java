/*
 * Loads compiled game scripts and executes them one instruction at a time against shared game
 * state. loadScript reads a binary script file into a ScriptState (opcodes, per-instruction string
 * and int arguments, a function table, and shared and private variables) and caches it by file
 * name. addScript registers a script and steps it at once; updateScripts then steps every active
 * script on each call. stepScript either returns early while a dialog, screen, view resize,
 * animation, sprite move or camera pan is pending, or runs the opcode at pc and advances pc,
 * recursing for scripts that run through. A ScriptRunner must be constructed before addScript is
 * called, because addScript steps through the static instance that the constructor sets.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class ScriptRunner implements ScriptConstants {
    /**
     * Shared by every runner: addScript appends to it, and stepScript removes a script on the
     * first step after it stops running.
     */
    public static Vector activeScripts = new Vector(); // Scripts currently being stepped
    private GameScreen view;
    /**
     * One stack for all scripts of this runner, so values pushed by stackpush and the address
     * popped by return share it; return reads whatever Integer is on top at that moment.
     */
    private Stack valueStack = new Stack(); // Values pushed by scripts, also used for return addresses
    /**
     * Keyed by file name including ".sc". A repeated load returns the same ScriptState object, so
     * the owner and continuous flag of later calls are ignored and private variables and pc are
     * shared between uses.
     */
    private static Hashtable scriptCache = new Hashtable();
    /**
     * Set by the constructor and used by the static addScript to reach stepScript.
     */
    private static ScriptRunner instance;
    /**
     * Set by the sprite commands; while this sprite still has a movement delta or is busy, every
     * script waits before its next instruction.
     */
    private Sprite selectedSprite; // Sprite last targeted by a script command
    private CachedAnimation awaitedAnimation; // Animation the scripts wait on until it has finished
    private Context pendingScene; // Screen the scripts wait on while it is visible

    public ScriptRunner(GameScreen view) {
        this.view = view;
        // Makes sure each trigger name and stat key exists as a global before any script reads it.
        registerDefaults();
        instance = this;
    }

    /**
     * Looks each name up with getCachedByName and creates a global with value 0 only when none
     * exists, so values already held are kept across calls.
     */
    public static void registerDefaults() {
        ScriptVariable var;
        for(int i = 0; i < TriggerNames.TRIGGER_NAMES.length; i++)
            if((var = GameLoader.getCachedByName(TriggerNames.TRIGGER_NAMES[i])) == null) {
                var = new ScriptVariable(TriggerNames.TRIGGER_NAMES[i], 0);
                GameData.scriptVariables.put(TriggerNames.TRIGGER_NAMES[i], var);
            }
        for(int i = 0; i < StatKeys.statKeys.length; i++)
            if((var = GameLoader.getCachedByName(StatKeys.statKeys[i])) == null) {
                var = new ScriptVariable(StatKeys.statKeys[i], 0);
                GameData.scriptVariables.put(StatKeys.statKeys[i], var);
            }
    }

    /**
     * A script that is already in the list is ignored. Otherwise it is marked running, switched to
     * its main entry, appended and stepped once, and playerControl afterwards is the inverse of
     * isRunning, so a script that stops on its first instruction leaves control with the player.
     */
    public static void addScript(ScriptState script) {
        if(activeScripts.contains(script))
            return;
        script.isRunning = true;
        script.selectMain();
        activeScripts.addElement(script);
        // Stepping immediately lets a run-through script execute up to its first wait inside this
        // call.
        instance.stepScript(script);
        GameData.playerControl = !script.isRunning;
    }

    public static void clearScriptCache() {
        scriptCache.clear();
    }

    /**
     * Appends ".sc" when missing, so "intro" and "intro.sc" share one cache entry. The file holds
     * a short instruction count and the instructions, then a short-counted function table, then
     * the shared globals, then the private variables. On an IOException the stream is closed and
     * the partly filled script is returned without being cached.
     */
    public static ScriptState loadScript(String filename, Sprite owner, boolean continuous) {
        ScriptState script = null;
        if(!filename.endsWith(".sc"))
            filename += ".sc";
        if(scriptCache.containsKey(filename))
            return (ScriptState)scriptCache.get(filename);
        DataInputStream dis = Util.openDataStream(filename);
        try {
            script = new ScriptState(owner);
            script.runsThrough = continuous;

            // Read instructions
            short count = dis.readShort();
            // codeLength bounds pc: stepScript stops the script once pc reaches it.
            script.codeLength = count;
            script.codes = new short[count];
            script.intArgs = new int[count][];
            script.strings = new String[count][];
            short code;
            for(int i = 0; i < count; i++) {
                script.codes[i] = code = dis.readShort();
                // The per-opcode tables give each instruction's fixed argument counts. A -1 means
                // the count follows in the stream as an int, the string count before the int
                // count, and both come before the arguments themselves.
                int stringCount = STRING_COUNTS[code];
                int intCount = ScriptConstants.INT_COUNTS[code];
                if(stringCount == -1)
                    stringCount = dis.readInt();
                script.strings[i] = new String[stringCount];
                if(intCount == -1)
                    intCount = dis.readInt();
                script.intArgs[i] = new int[intCount];
                // The arrays sized above must exist before this call, which only fills them.
                readScriptTables(script, i, dis);
            }
            // Functions
            short fnCount = dis.readShort();
            // Each function entry is a UTF name, a byte argument count and a short instruction
            // address; a repeated name replaces the earlier entry.
            for(int i = 0; i < fnCount; i++) {
                String name = dis.readUTF();
                byte argCount = dis.readByte();
                short addr = dis.readShort();
                script.functions.put(name, new ScriptSymbol(name, argCount, addr));
            }
            // Global Variables
            short globalCount = dis.readShort();
            ScriptVariable var;
            for(int i = 0; i < globalCount; i++) {
                String name = dis.readUTF();
                int val = dis.readInt();
                // A global that already exists is reused and the initial value from the file is
                // ignored, so script.globals holds the same object as GameData and changes show up
                // in both.
                if((var = GameLoader.getCachedByName(name)) == null) {
                    var = new ScriptVariable(name, val);
                    GameData.scriptVariables.put(name, var);
                }
                script.globals.addElement(var);
            }
            // Variables kept by this script only
            globalCount = dis.readShort();
            for(int i = 0; i < globalCount; i++)
                script.globals.addElement(new ScriptVariable(dis.readUTF(), dis.readInt()));

            dis.close();
            // Only a fully read script is cached; the failure path below skips this.
            scriptCache.put(filename, script);
            return script;
        } catch(IOException e) {
            try {
                dis.close();
            } catch(IOException closing) {}
        }
        return script;
    }

    /**
     * Fills the already sized arrays of one instruction, strings first and ints second, matching
     * the order in the file.
     */
    private static void readScriptTables(ScriptState script, int index, DataInputStream dis) throws IOException {
        for(int j = 0; j < script.strings[index].length; j++)
            script.strings[index][j] = dis.readUTF();
        for(int j = 0; j < script.intArgs[index].length; j++)
            script.intArgs[index][j] = dis.readInt();
    }

    // Game Loop to update scripts
    public final void updateScripts() {
        // Control returns to the player only if no stepped script clears it: stepScript sets this
        // to false for any running script that has not failed.
        GameData.playerControl = true;
        // size() is read on every pass because stepping can remove the current script from the
        // list.
        for(int i = 0; i < activeScripts.size(); i++) {
            ScriptState script = (ScriptState)activeScripts.elementAt(i);
            stepScript(script);
            if(!activeScripts.contains(script))
                i--; // it ended and left the list: the next one moved into its place
        }
        return;
    }

    /**
     * Runs at most one instruction per call, unless the script runs through, in which case it
     * recurses after each instruction until a wait returns early, pc passes the end, or an input
     * wait is left pending. A script that is no longer running is removed from activeScripts here.
     */
    private void stepScript(ScriptState script) {
        if(script.isRunning) {
            if(!script.failed)
                GameData.playerControl = false;
            // Passing the end only marks the script stopped; it is removed on its next step.
            if(script.pc >= script.codeLength) {
                script.isRunning = false;
                return;
            }
            script.isRunning = true;
            if(script.sleeping) {
                // Each step takes 50 off the remaining sleep. With sleepTime 120 the steps leave
                // 70 and then 20 and return, and the step that reaches -30 clears sleeping and
                // runs the next instruction. This check runs even when skipWaits is set.
                script.sleepTime -= 50;
                if(script.sleepTime >= 0)
                    return;
                script.sleeping = false;
            }
            // Wait for dialogs, screens, animations and camera moves unless the script skips waiting
            if(!script.skipWaits) {
                if(GameData.dialogShown || GameData.choiceShown || GameData.creditsShown)
                    return;
                if(pendingScene != null) {
                    if(pendingScene.isPlaying)
                        return;
                    pendingScene = null;
                }
                // The view margins move toward their targets elsewhere; opcodes 20 and 72 set new
                // targets, and scripts wait until the view reaches them.
                if(view.targetLeftWidth != view.leftWidth || view.targetTopHeight != view.topHeight
                        || view.targetRightX != view.rightX || view.targetBottomY != view.bottomY)
                    return;
                if(awaitedAnimation != null) {
                    if(!awaitedAnimation.isFinished())
                        return;
                    awaitedAnimation = null;
                }

                // selectedSprite keeps its value after the move ends, so it blocks again whenever
                // that sprite moves later.
                if(selectedSprite != null && (selectedSprite.moveX != 0 || selectedSprite.moveY != 0 || selectedSprite.isBusy()))
                    return;
                // Each blocked step moves the view up to 10 pixels per axis and takes the same
                // amount off the remaining pan. The view is clamped to the level bounds but the
                // pan is consumed anyway, so it always runs out. A pan of 25 takes three steps
                // (10, 10, 5), and the instruction runs on the fourth.
                if(GameData.cameraPanX != 0 || GameData.cameraPanY != 0) {
                    TileMap level = view.mapScreen.level;
                    for(int m = 0; m < 10; m++) {
                        if(GameData.cameraPanX > 0) {
                            GameData.cameraPanX--;
                            if(level.viewX < level.pixelWidth - GameData.screenWidth)
                                level.viewX++;
                        } else if(GameData.cameraPanX < 0) {
                            GameData.cameraPanX++;
                            if(level.viewX > 0)
                                level.viewX--;
                        }
                        if(GameData.cameraPanY > 0) {
                            GameData.cameraPanY--;
                            if(level.viewY < level.pixelHeight - GameData.screenHeight)
                                level.viewY++;
                        } else if(GameData.cameraPanY < 0) {
                            GameData.cameraPanY++;
                            if(level.viewY > 0)
                                level.viewY--;
                        }
                    }
                    level.needsRedraw = true;
                    // A pan overrides any pending recenter request from opcode 43.
                    level.needsCenter = false;
                    return;
                }
            }
            Sprite spr;
            String s;
            short code = script.codes[script.pc];
            String[] tokens = null;
            ScriptVariable var;
            BaseItem item;
            MenuEntry taskEntry;
            int i1 = 0, i2 = 0, i3 = 0, index = 0;
            switch(code) {
            // Resolves the name with resolveEntry first, and creates a new global in GameData only
            // when that finds nothing.
            case 0: // set {varName} {val}
                // Create the global variable if it doesn't exist yet
                s = script.getString(0);
                i1 = script.getArg(0);
                if((var = GameLoader.resolveEntry(script, s)) == null) {
                    var = new ScriptVariable(s, i1);
                    GameData.scriptVariables.put(s, var);
                } else
                    var.set(i1);
                break;
            // Falls through only when the value equals val; otherwise it jumps to jmpIndex. The
            // name is tried as a variable, then an item count, then a quest state, and a name
            // matching none always jumps. Storing i2 - 1 works because pc++ runs after the switch:
            // with jmpIndex 12, pc becomes 11 and then 12.
            case 1: // if {varName} {val} {jmpIndex}
                s = script.getString(0);
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                if((var = GameLoader.resolveEntry(script, s)) != null) {
                    if(var.getValue() != i1)
                        script.pc = i2 - 1;
                } else if((item = GameLoader.findByName(s)) != null) {
                    if(item.getCount() != i1)
                        script.pc = i2 - 1;
                } else if((taskEntry = GameLoader.findQuest(s)) != null) {
                    if(taskEntry.questState != i1)
                        script.pc = i2 - 1;
                } else
                    script.pc = i2 - 1;
                break;
            // Continues only when the value is strictly greater than val; an unknown name jumps.
            case 2: // ifgt {varName} {val} {jmpIndex}
                s = script.getString(0);
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                if((var = GameLoader.resolveEntry(script, s)) != null) {
                    if(var.getValue() <= i1)
                        script.pc = i2 - 1;
                } else if((item = GameLoader.findByName(s)) != null) {
                    if(item.getCount() <= i1)
                        script.pc = i2 - 1;
                } else if((taskEntry = GameLoader.findQuest(s)) != null) {
                    if(taskEntry.questState <= i1)
                        script.pc = i2 - 1;
                } else
                    script.pc = i2 - 1;
                break;
            // Continues only when the value is strictly less than val; an unknown name jumps.
            case 3: // iflt {varName} {val} {jmpIndex}
                s = script.getString(0);
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                if((var = GameLoader.resolveEntry(script, s)) != null) {
                    if(var.getValue() >= i1)
                        script.pc = i2 - 1;
                } else if((item = GameLoader.findByName(s)) != null) {
                    if(item.getCount() >= i1)
                        script.pc = i2 - 1;
                } else if((taskEntry = GameLoader.findQuest(s)) != null) {
                    if(taskEntry.questState >= i1)
                        script.pc = i2 - 1;
                } else
                    script.pc = i2 - 1;
                break;
            // tokens[0] names the target and the rest is a postfix expression. Operands are
            // resolved with resolveValue, and each result is pushed back as a decimal string. With
            // a = 4, the tokens x a 3 + 2 * push a and 3, replace them with 7, push 2, replace
            // with 14, and set x to 14. Division truncates toward zero, and a zero divisor throws
            // ArithmeticException.
            case 4: // calc {var} {postfix expression with + - * /}
                String token;
                tokens = script.strings[script.pc];
                Stack stack = new Stack();
                IntSetter setter = GameLoader.resolveAny(script, tokens[index++]);
                for(; index < tokens.length; index++) {
                    token = tokens[index];
                    if(token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/")) {
                        int rVal = resolveValue(script, (String)stack.pop());
                        int lVal = resolveValue(script, (String)stack.pop());
                        int result = token.equals("+") ? lVal + rVal : token.equals("-") ? lVal - rVal : token.equals("*") ? lVal * rVal : lVal / rVal;
                        stack.push(new Integer(result).toString());
                    } else
                        stack.push(token);
                }
                setter.set(resolveValue(script, (String)stack.pop()));
                break;
            case 5: // moveTo {id} {x} {y}
                i1 = script.getArg(0);
                selectedSprite = view.mapScreen.level.sprites.findById(i1);
                // Coordinates are shifted by half a tile so the sprite stands on the tile center:
                // with 16-pixel tiles, an argument of 64 gives 72.
                selectedSprite.x = script.getArg(1) + (TileMap.getTileSize() >> 1);
                selectedSprite.y = script.getArg(2) + (TileMap.getTileSizeStatic() >> 1);
                // Flags a re-sort of the level after a position change.
                view.mapScreen.level.sortNeeded = true;
                break;
            case 6: // setspritedelta {id} {dx} {dy}
                i1 = script.getArg(0);
                selectedSprite = view.mapScreen.level.sprites.findById(i1);
                // A nonzero delta makes every script wait at the next step until the sprite's
                // delta is back to zero.
                selectedSprite.moveX = script.getArg(1);
                selectedSprite.moveY = script.getArg(2);
                break;
            case 7: // movespriteby {id} {value}
                i1 = script.getArg(0);
                selectedSprite = view.mapScreen.level.sprites.findById(i1);
                selectedSprite.step(script.getArg(1));
                break;
            case 8: // moveToDelta {id} {x} {y}
                i1 = script.getArg(0);
                selectedSprite = view.mapScreen.level.sprites.findById(i1);
                // The delta runs from the current position to the tile-centered destination: a
                // sprite at x 40 sent to 64 with 16-pixel tiles gets moveX = 72 - 40 = 32.
                int destX = script.getArg(1) + (TileMap.getTileSize() >> 1);
                int destY = script.getArg(2) + (TileMap.getTileSizeStatic() >> 1);
                int dx = destX - selectedSprite.x;
                int dy = destY - selectedSprite.y;
                selectedSprite.moveX = dx;
                selectedSprite.moveY = dy;
                break;
            case 9: // event {skillIndex} {targetIndex} {text}
                s = script.getString(0);
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                // i1 indexes GameData.npcs for the speaker's name. The text is "D", then the name,
                // then a full-width colon, then the line.
                GameLoader.showSpeech(script, i1, i2, new StringBuffer().append("D").append(GameData.npcs[i1].name).append("：").append(s).toString());
                break;
            case 10: // releasemouse
                GameData.dialogShown = false;
                break;
            case 11: // shop {background} {text}
                // An empty background name keeps the current creditsBanner; otherwise it loads "/"
                // + name.
                if(!(s = script.getString(0)).equals(""))
                    view.creditsBanner = new CachedAnimation(new StringBuffer().append("/").append(s).toString());
                GameLoader.showDialog(script, script.getString(1), GameData.screenWidth - (GameScreen.textX << 1));
                // While creditsShown is true, steps wait unless skipWaits is set, until opcode 12
                // or other code clears it. The banner starts at x 20 at the bottom edge of the
                // screen.
                GameData.creditsShown = true;
                GameData.creditsX = 20;
                GameData.creditsY = GameData.screenHeight;
                break;
            case 12: // stopshopping
                GameData.creditsShown = false;
                break;
            case 13: // wait {time}
                i1 = script.getArg(0);
                script.sleeping = true;
                // sleepTime counts in the same units as the 50 subtracted per step.
                script.sleepTime = i1;
                break;
            case 14: // jumpto {index} (will subtract one so next will execute the assigned function)
                i1 = script.getArg(0);
                script.pc = i1 - 1;
                break;
            case 15: // choice {text} {options...}
                showChoice(script);
                break;
            case 16: // stoploading
                GameData.choiceShown = false;
                break;
            case 17: // text {mugshotName} {text} {token}
                String message = script.getString(0);
                s = script.getString(1);
                String rightLabel = script.getString(2);
                // Leaves a textX margin on each side: a 240-pixel screen with textX 8 gives 224.
                int textWidth = GameData.screenWidth - (GameScreen.textX << 1);
                GameLoader.showDialog(script, message, textWidth);
                GameData.talkLeftText = s;
                GameData.talkRightText = rightLabel;
                GameData.isTalking = true;
                // Resets the count of characters shown so the new line starts from its beginning.
                GameScreen.charsShown = 0;
                break;
            case 18: // stoptalking
                GameData.isTalking = false;
                break;
            case 19:
                // Opcode 19 may step pc back so that the same instruction runs again; the check
                // after the switch stops run-through while input is still awaited.
                awaitInput(script);
                break;
            case 20: // challenge {id}
                i1 = script.getArg(0);
                MenuEntry quest = GameLoader.getQuest(i1);
                // For two specific quest labels whose Config flag is off, the view targets are
                // widened to the full screen, which makes scripts wait until the view gets there.
                if(quest.label.equals("Gửi bánh") && !Config.cakeQuestFlag) {
                    view.targetLeftWidth = 0;
                    view.targetTopHeight = 0;
                    view.targetRightX = GameData.screenWidth;
                    view.targetBottomY = GameData.screenHeight;
                }
                if(quest.label.equals("Long và tiết kiệm") && !Config.savingQuestFlag) {
                    view.targetLeftWidth = 0;
                    view.targetTopHeight = 0;
                    view.targetRightX = GameData.screenWidth;
                    view.targetBottomY = GameData.screenHeight;
                }
                // Only a quest in state 0 moves to state 1; quest index 0 changes state without a
                // message. Opcode 21 sets state 2 and opcode 47 sets state 3.
                if(quest.questState == 0) {
                    quest.questState = 1;
                    if(quest.index != 0)
                        GameData.messageQueue.addElement(new LineText("Nhận nhiệm vụ:" + quest.label));
                }
                break;
            case 21: // quest {id}
                i1 = script.getArg(0);
                MenuEntry entry = GameLoader.getQuest(i1);
                // A missing quest is ignored. Otherwise it is set to state 2 and its rewards are
                // applied, whatever its earlier state.
                if(entry != null) {
                    entry.questState = 2;
                    if(entry.index != 0) {
                        GameData.messageQueue.addElement(new LineText("Nhiệm vụ" + entry.label + "Hoàn thành"));
                    }
                    entry.questRewards.applyRewards();
                }
                break;
            case 22: // setmapstate {index}
                i1 = script.getArg(0);
                view.changeState(i1, -1);
                break;
            case 23: // addenemy {id} {x} {y}
                index = script.intArgs[script.pc][0];
                int monsterX = script.intArgs[script.pc][1];
                int monsterY = script.intArgs[script.pc][2];
                Enemy enemy = GameLoader.spawnActor(view.mapScreen, index, monsterX, monsterY);
                // The spawned enemy starts not awake.
                enemy.awake = false;
                break;
            case 24: // addevent {width} {x} {y} {height} {type} {script} {enabled} {npcId} {continuous}
                // If x/y is -1, auto assign random location
                spawnEvent(script);
                break;
            case 26: // focusto {mapCenterX} {mapCenterY}
                // + binds tighter than >>, so this subtracts (screenWidth + tile) / 2 and the
                // current viewX. With a target of 300, a 240-pixel screen, 16-pixel tiles and
                // viewX 50, the pan is 300 - 128 - 50 = 122, which takes 13 steps at 10 per step.
                GameData.cameraPanX = script.getArg(0) - (GameData.screenWidth + TileMap.getTileSize() >> 1) - view.mapScreen.level.viewX;
                GameData.cameraPanY = script.getArg(1) - (GameData.screenHeight + TileMap.getTileSizeStatic() >> 1) - view.mapScreen.level.viewY;
                break;
            case 27: // changemap {map} {x} {y}
                s = script.getString(0);
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                GameLoader.changeMap(view, s, i1, i2);
                break;
            case 28: // setspriteframe {id} {frame}
                i1 = script.getArg(0);
                selectedSprite = view.mapScreen.level.sprites.findById(i1);
                selectedSprite.frame = script.getArg(1);
                break;
            case 30: // randomvar {key} {min} {max}
                s = script.getString(0);
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                // Missing globals are created with 0 and then overwritten with
                // Util.randomRange(min, max).
                if((var = GameLoader.resolveEntry(script, s)) == null) {
                    var = new ScriptVariable(s, 0);
                    GameData.scriptVariables.put(s, var);
                }
                var.set(Util.randomRange(i1, i2));
                break;
            case 31: // playanim {directionIndex}
                i1 = script.getArg(0);
                break;
            case 32: // setaimdir {directionIndex}
                i1 = script.getArg(0);
                break;
            case 33: // updateplayer
                GameLoader.saveToSlot(view, -1);
                break;
            case 34: // loadarea {slot}
                i1 = script.getArg(0);
                GameLoader.loadGame(view, i1);
                break;
            case 35: // showbar "{message}" {isUrgent}
                s = script.getString(0);
                // Any nonzero flag marks the announcement urgent.
                boolean urgent = script.getArg(0) != 0;
                GameData.messageQueue.addElement(new Announcement(s, urgent));
                break;
            case 36: // advance
                GameScreen.showNextMessage();
                break;
            case 37: // prices {type} {index...}
                openShop(script);
                break;
            case 38: // addanim {name} {id} {x} {y} {layer} {type} {waitForEnd}
                // Argument order: id, x, y, layer, type, wait flag. The constructor takes name,
                // type and id, and the position is set apart.
                AnimatedSprite animSprite = null;
                boolean b = false;
                s = script.getString(0);
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                int i4 = script.getArg(2);
                int i5 = script.getArg(3);
                int i6 = script.getArg(4);
                b = script.getArg(5) != 0;
                animSprite = new AnimatedSprite(s, i6, i1);
                animSprite.setPosition(i2, i4);
                // There is a single awaited slot, so a later waiting animation replaces an earlier
                // one.
                if(b)
                    awaitedAnimation = animSprite.animation;
                view.mapScreen.level.addObject(animSprite, i5);
                break;
            case 39: // setlayer {layer} {index} {visible}
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                b = script.getArg(2) != 0;
                // Layers 0, 1 and 2 select background, middle and foreground objects; any other
                // layer changes nothing. Only the solid flag is set.
                switch(i1) {
                case 0:
                    view.mapScreen.level.backgroundObjects[i2].solid = b;
                    break;
                case 1:
                    view.mapScreen.level.objects[i2].solid = b;
                    break;
                case 2:
                    view.mapScreen.level.foregroundObjects[i2].solid = b;
                    break;
                }
                break;
            case 40: // pan {bitmap} {duration}
                s = script.getString(0);
                i1 = script.getArg(0);
                // Any current view.music is finished and disposed first. A new one starts only
                // when sound is on, so with sound off view.music ends up null.
                if(view.music != null) {
                    view.music.finish();
                    view.music.dispose();
                    view.music = null;
                }
                if(GameData.soundOn) {
                    view.music = new ScreenEffect(s, i1);
                    view.music.start();
                }
                break;
            case 41: // stoppan
                if(view.music != null)
                    view.music.finish();
                break;
            case 42: // sethover {spriteId} {visible}
                i1 = script.getArg(0);
                b = script.getArg(1) != 0;
                if((spr = view.mapScreen.level.sprites.findById(i1)) != null)
                    spr.solid = b;
                break;
            case 43: // chaptername {index}
                i1 = script.getArg(0);
                // Sets the camera target id and asks the level to recenter; a camera pan clears
                // that request.
                GameData.cameraTargetId = i1;
                view.mapScreen.level.needsCenter = true;
                break;
            case 44: // setspritesheet {id} {index}
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                // A negative sheet index or an unknown sprite id leaves everything unchanged.
                if(i2 > -1 && (spr = view.mapScreen.level.sprites.findById(i1)) != null) {
                    spr.customSheet = true;
                    spr.sheetIndex = i2;
                }
                break;
            case 45: // loadsubstate {index}
                i1 = script.getArg(0);
                view.setupTransition(i1);
                view.startTransition();
                break;
            case 46: // moveToImmediately {id} {x} {y}
                i1 = script.getArg(0);
                selectedSprite = view.mapScreen.level.sprites.findById(i1);
                int placeX = script.getArg(1) + (TileMap.getTileSize() >> 1);
                int placeY = script.getArg(2) + (TileMap.getTileSizeStatic() >> 1);
                // Combat units are put in state 0 before being placed.
                if(selectedSprite instanceof CombatUnit)
                    ((CombatUnit) selectedSprite).setState(0);
                selectedSprite.setPosition(placeX, placeY);
                break;
            case 47: // giveup {id}
                i1 = script.getArg(0);
                MenuEntry challenge = GameLoader.getQuest(i1);
                if(challenge != null) {
                    challenge.questState = 3;
                    if(challenge.index != 0) {
                        GameData.messageQueue.addElement(new LineText("Từ bỏ nhiệm vụ:" + challenge.label));
                    }
                }
                break;
            case 48: // loadbattle {arenaIndex}
                i1 = script.getArg(0);
                PlayScene scene = view.mapScreen;
                scene.setPlayState(i1);
                break;
            case 49: // runimmediately {flag}
                b = script.getArg(0) != 0;
                // One flag sets both run-through and wait skipping.
                script.runsThrough = b;
                script.skipWaits = b;
                break;
            case 50: // playspriteanim {a} {b} {c}
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                i3 = script.getArg(2);
                scene = view.mapScreen;
                scene.setWeather(i1, i2, i3);
                break;
            case 51: // loadscreen {name}
                s = script.getString(0);
                // Scripts then wait while this screen reports isPlaying and clear it once it
                // stops.
                pendingScene = GameLoader.loadScene(view, s);
                break;
            case 52: // stop
                // Returns before pc++, so pc stays on stop; the script is removed on its next
                // step.
                script.isRunning = false;
                return;
            case 53: // setspritedirection {id} {dir}
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                spr = view.mapScreen.level.sprites.findById(i1);
                spr.setDirection(i2);
                break;
            case 54: // jumptonewmap
                // The title screen state is set before switching the view state.
                view.titleScreen.state = 16;
                view.changeState(1, -1);
                break;
            case 56: // jumptogamescreen
                view.titleScreen.state = 13;
                view.changeState(1, -1);
                break;
            case 57: // shootprojectile {nine values} {flagA} {flagB} {animationName}
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                i3 = script.getArg(2);
                i4 = script.getArg(3);
                i5 = script.getArg(4);
                i6 = script.getArg(5);
                int baseValue = script.getArg(6);
                int minFrame = script.getArg(7);
                int maxFrame = script.getArg(8);
                // Arguments 0 to 8 are passed in order to MovingEntity, followed by the two flags
                // and the animation loaded from "/" + name.
                b = script.getArg(9) != 0;
                boolean reversed = script.getArg(10) != 0;
                String animationName = script.getString(0);
                scene = view.mapScreen;
                CachedAnimation cached = new CachedAnimation(new StringBuffer().append("/").append(animationName).toString());
                MovingEntity arrow = new MovingEntity(i1, i2, i3, i4, i5, i6, baseValue, minFrame, maxFrame, b, reversed, cached, 0);
                scene.battle.addEntity(arrow, true);
                break;
            case 58: // waitforprojectile {flag}
                b = script.getArg(0) != 0;
                view.setHideCurrentScreen(b);
                break;
            case 59: // picture {animation} {name} {a} {x} {y} {b} {waitForEnd}
                s = script.getString(0);
                String s2 = script.getString(1);
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                i3 = script.getArg(2);
                i4 = script.getArg(3);
                b = script.getArg(4) != 0;
                cached = new CachedAnimation(new StringBuffer().append("/").append(s).toString());
                AnimatedEffect anim = new AnimatedEffect(cached, i2, i3, i4, i1);
                anim.name = s2;
                // The overlay's name lets opcode 74 remove it later. A waiting flag puts its
                // animation in the single awaited slot.
                if(b)
                    awaitedAnimation = anim.animation;
                GameData.overlays.addElement(anim);
                break;
            case 60: // setlocal {varName} {val}
                s = script.getString(0);
                i1 = script.getArg(0);
                // Only the script's own locals are searched; a new one is appended when missing.
                if((var = script.findLocal(s)) == null) {
                    var = new ScriptVariable(s, i1);
                    script.locals.addElement(var);
                } else
                    var.set(i1);
                break;
            case 61: // stackpush {val}
                s = script.getString(0);
                // A numeric literal is parsed; anything else is taken as a variable name and
                // resolved with resolveEntry.
                try {
                    i1 = Integer.parseInt(s);
                } catch(Exception ex) {
                    i1 = GameLoader.resolveEntry(script, s).getValue();
                }
                valueStack.push(new Integer(i1));
                break;
            case 62: // stackpop {name}
                s = script.getString(0);
                // Appends a new local holding the popped value without looking for an existing one
                // of the same name.
                i1 = ((Integer)valueStack.pop()).intValue();
                var = new ScriptVariable(s, i1);
                script.locals.addElement(var);
                break;
            case 63: // return
                // With an empty stack, return ends the script. Otherwise the scope is dropped and
                // the popped address is stored minus one, so pc++ lands on it.
                if(valueStack.isEmpty())
                    script.isRunning = false;
                else {
                    script.popLocals();
                    i1 = ((Integer)valueStack.pop()).intValue();
                    script.pc = i1 - 1;
                }
                break;
            case 64: // getstat {stat} {varName}
                // Only owners that are combat units can be read: stat 1 is health, 2 is armor, and
                // any other id goes to getStat.
                if(!(script.owner instanceof CombatUnit))
                    break;
                i1 = script.getArg(0);
                s = script.getString(0);
                i2 = 0;
                if(i1 == 1)
                    i2 = ((CombatUnit) script.owner).health;
                else if(i1 == 2)
                    i2 = ((CombatUnit) script.owner).armor;
                else
                    i2 = ((CombatUnit) script.owner).getStat(i1);
                GameLoader.findInLists(script, s).set(i2);
                break;
            case 65: // playerstat {stat} {varName}
                i1 = script.getArg(0);
                s = script.getString(0);
                i2 = GameData.player.getStat(i1);
                GameLoader.findInLists(script, s).set(i2);
                break;
            case 66: // pushscope
                script.pushLocals();
                break;
            case 67: // deleteglobal {varName}
                // Only the GameData entry is removed; scripts that already hold the variable in
                // their globals keep that object.
                GameData.scriptVariables.remove(script.getString(0));
                break;
            case 68: // shakeScreen {strength} {mode}
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                GameScreen.shakeFrames = i1;
                GameScreen.shakeMode = (byte) i2;
                break;
            case 69: // tilemapspatch {index} "{inputColor}" "{outputColor}"
                i1 = script.getArg(0);
                // Colors are parsed as hex, so "FF0000" gives 16711680; text that is not hex
                // throws NumberFormatException.
                int colIn = Integer.parseInt(script.getString(0), 16);
                int colOut = Integer.parseInt(script.getString(1), 16);
                GameLoader.startFlash(i1, colIn);
                break;
            case 70: // changescripting {isActive}
                b = script.hasFlag(0);
                view.mapScreen.level.scriptActive = b;
                break;
            case 71: // ban {state}
                i1 = script.getArg(0);
                // Only state 0 is handled: it switches to view state 10 and resets the synthesis
                // screen.
                switch(i1) {
                case 0:
                    view.changeState(10, -1);
                    view.synthesisScreen.setState(0);
                    break;
                }
                break;
            case 72: // replyposition {x} {y} {width}
                // Sets new view targets, with the bottom edge at screenHeight minus the second
                // argument; scripts wait until the view reaches them.
                view.targetLeftWidth = script.getArg(0);
                view.targetTopHeight = script.getArg(1);
                view.targetRightX = script.getArg(2);
                view.targetBottomY = GameData.screenHeight - script.getArg(1);
                break;
            case 73: // ifneq {varName} {val} {jmpIndex}
                s = script.getString(0);
                i1 = script.getArg(0);
                i2 = script.getArg(1);
                if((var = GameLoader.resolveEntry(script, s)) != null) {
                    // Continues only when the value differs from val; an unknown name jumps.
                    if(var.getValue() == i1)
                        script.pc = i2 - 1;
                } else if((item = GameLoader.findByName(s)) != null) {
                    if(item.getCount() == i1)
                        script.pc = i2 - 1;
                } else if((taskEntry = GameLoader.findQuest(s)) != null) {
                    if(taskEntry.questState == i1)
                        script.pc = i2 - 1;
                } else
                    script.pc = i2 - 1;
                break;
            case 74: // signal {signal}
                removeEvents(script);
                break;
            }
            // Every opcode except stop ends here, which is why jumps store their target minus one.
            script.pc++;
            // Run-through recursion continues unless opcode 19 left input pending, which would
            // otherwise repeat that instruction in the same call.
            if(script.runsThrough && !(code == 19 && GameData.awaitingInput))
                stepScript(script);
        } else {
            activeScripts.removeElement(script);
        }
    }

    /**
     * Every overlay named by the signal gets one update() call and is removed; ind-- keeps the
     * element that shifts into the freed index from being skipped.
     */
    private static void removeEvents(ScriptState script) {
        Widget event;
        String signal = script.getString(0);
        for(int ind = 0; ind < GameData.overlays.size(); ind++) {
            if(!signal.equals((event = (Widget)GameData.overlays.elementAt(ind)).name))
                continue;
            event.update();
            GameData.overlays.removeElementAt(ind--);
        }
    }

    /**
     * The first int argument picks the table and the rest are indices into it: 0 for potions, 1
     * for equipment, 2 for quest items and 3 for materials. Any other type leaves every entry
     * null. The view is switched to the shop, which opens in state 2 for type 2 and in state 11
     * for the other handled types.
     */
    private void openShop(ScriptState script) {
        // One slot fewer than the int arguments, since the first one is the type: arguments 2, 5,
        // 7 give ids 5 and 7.
        int ids[] = new int[script.intArgs[script.pc].length - 1];
        int type = script.getArg(0);
        for(int q = 0; q < ids.length; q++)
            ids[q] = script.getArg(q + 1);
        BaseItem items[] = new BaseItem[ids.length];
        switch(type) {
        case 0: // maps
            for(int i = 0; i < ids.length; i++)
                items[i] = GameData.potions[ids[i]];
            break;
        case 1: // guide
            for(int i = 0; i < ids.length; i++)
                items[i] = GameData.equipment[ids[i]];
            break;
        case 2: // skills
            for(int i = 0; i < ids.length; i++)
                items[i] = GameData.questItems[ids[i]];
            break;
        case 3:  // items
            for(int i = 0; i < ids.length; i++)
                items[i] = GameData.materials[ids[i]];
            break;
        }
        view.changeState(5, -1);
        ShopScreen shop = view.shopScreen;
        shop.items = items;
        switch(type) {
        case 0:
        case 1:
            shop.setState(11);
            return;
        case 2: // skills
            shop.setState(2);
            break;
        case 3:  // items
            shop.setState(11);
            break;
        }
    }

    /**
     * A key that starts with a digit, or with '-' and has more characters, is parsed as a number,
     * so "-3" is parsed and a lone "-" is not. Otherwise it tries a variable, then an item count,
     * and falls back to 0.
     */
    private static int resolveValue(ScriptState script, String key) {
        if(Character.isDigit(key.charAt(0)) || key.length() > 1 && key.charAt(0) == '-')
            return Integer.parseInt(key);
        ScriptVariable result;
        if((result = GameLoader.resolveEntry(script, key)) != null)
            return result.getValue();
        BaseItem item;
        if((item = GameLoader.findByName(key)) != null)
            return item.getCount();
        return 0;
    }

    /**
     * Argument order is width, x, y, height, type, enabled, npc id, continuous, and the first
     * string names the event's script.
     */
    private void spawnEvent(ScriptState script) {
        int width = script.getArg(0);
        int x = script.getArg(1);
        int y = script.getArg(2);
        int height = script.getArg(3);
        int type = script.getArg(4);
        // If either coordinate is -1, both are replaced by random cells from the top-left quarter
        // of the map, drawn again until the cell is passable.
        if(x == -1 || y == -1)
            do {
                x = Util.nextNonNegative() % (view.mapScreen.level.mapWidth >> 1);
                y = Util.nextNonNegative() % (view.mapScreen.level.mapHeight >> 1);
            } while(!view.mapScreen.level.passable[y][x]);
        String scriptName = script.getString(0);
        boolean enabled = script.getArg(5) != 0;
        int npcId = script.getArg(6);
        boolean continuous = script.getArg(7) != 0;
        GameLoader.addEvent(view.mapScreen.level, x, y, width, height, type, enabled, scriptName, npcId,
                continuous);
        return;
    }

    // Stays on this instruction until the step count matches one of the targets (or any non-zero one if none given)
    private static void awaitInput(ScriptState script) {
        // These targets are read only for their count; the values are rebuilt through getArg
        // below.
        int targets[] = script.intArgs[script.pc];
        int length = targets.length;
        // A key pressed while already waiting is moved from keyState into inputKey and keyState is
        // cleared.
        if(GameData.awaitingInput && GameData.keyState != 0) {
            // the key pressed while waiting
            GameData.inputKey = GameData.keyState;
            GameData.keyState = 0;
        }
        // This flag makes stepScript stop run-through recursion until a key is accepted.
        GameData.awaitingInput = true;
        // With no targets, any nonzero key is accepted. Without a key, pc is stepped back so that
        // pc++ returns to this instruction.
        if(length == 0) {
            if(GameData.inputKey != 0) {
                int pressed = GameData.inputKey;
                ScriptVariable inputVar;
                if((inputVar = GameLoader.resolveEntry(script, TriggerNames.TRIGGER_NAMES[0])) == null)
                    inputVar = new ScriptVariable(TriggerNames.TRIGGER_NAMES[0], pressed);
                else
                    inputVar.set(pressed);
                // The key is stored in the first trigger global, which is also registered in
                // GameData if it was missing; both input flags are then cleared.
                GameData.scriptVariables.put(TriggerNames.TRIGGER_NAMES[0], inputVar);
                GameData.awaitingInput = false;
                GameData.inputKey = 0;
            } else
                script.pc--;
        } else {
            // The key must equal one of the listed values; otherwise the instruction repeats on
            // the next step.
            targets = new int[length];
            for(int i = 0; i < targets.length; i++)
                targets[i] = script.getArg(i);
            boolean shouldExecute = false;
            for(int i = 0; i < targets.length; i++)
                if(GameData.inputKey == targets[i])
                    shouldExecute = true;
            if(!shouldExecute)
                script.pc--;
            else {
                int pressed = GameData.inputKey;
                ScriptVariable inputVar;
                if((inputVar = GameLoader.resolveEntry(script, TriggerNames.TRIGGER_NAMES[0])) == null)
                    inputVar = new ScriptVariable(TriggerNames.TRIGGER_NAMES[0], pressed);
                else
                    inputVar.set(pressed);
                GameData.scriptVariables.put(TriggerNames.TRIGGER_NAMES[0], inputVar);
                GameData.awaitingInput = false;
                GameData.inputKey = 0;
            }
        }
        return;
    }

    /**
     * The first string is the prompt and the rest are the options. The prompt's first character is
     * read, so it must not be empty. A 'D' is added unless that character is in Delimiters.chars.
     * The width is three quarters of the screen less both margins: 240 gives 180 - 16 = 164.
     */
    private static void showChoice(ScriptState script) {
        String key = script.getString(0);
        String targets[] = new String[script.strings[script.pc].length - 1];
        for(int i = 0; i < targets.length; i++)
            targets[i] = script.getString(i + 1);
        boolean useDirect = true;
        for(int j = 0; j < Delimiters.chars.length; j++)
            // If it is found, don't add D.
            if(key.charAt(0) == Delimiters.chars[j]) {
                useDirect = false;
                break;
            }
        if(useDirect)
            key = new StringBuffer().append('D').append(key).toString();
        GameLoader.showDialog(script, key, (GameData.screenWidth >> 2) * 3 - (GameScreen.textX << 1));
        // choiceShown blocks further steps until opcode 16 or other code clears it.
        GameData.choiceOptions = targets;
        GameData.choiceShown = true;
    }

}
