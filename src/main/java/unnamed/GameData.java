/*
 * Holds the game's global state in static fields and fills it when the class initializes: fonts
 * first, then the field initializers, then the final static block, which loads settings, reads
 * each binary data table into its array and probes the save slots. Every table loader follows one
 * pattern: open "/" plus the configured name plus ".bin", discard a leading UTF string, read an
 * int count, then read that many records in a fixed field order. Loaders swallow all exceptions,
 * so a missing or short file leaves an array null or with null entries past the failed record. The
 * key tests read keyState, which other code must set before calling them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class GameData
{

    public static Font smallFont;
    public static int fontHeight;
    public static int cjkCharWidth;
    public static Font largeFont;
    /**
     * Runs before the other static initializers, so these font metrics already exist when the data
     * block at the end executes.
     */
    static
    {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = smallFont.getHeight();
        cjkCharWidth = smallFont.charWidth('啊');

        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }
    public static int mapIndex;
    public static int cursorIndex;
    public static long messageStartTime;
    public static String[] dialogLines;
    public static int[] markerColors;
    public static int[] markerOffsets;
    public static boolean awaitingInput;
    public static boolean dialogShown;
    public static String[] choiceOptions;
    public static String talkLeftText;
    public static String talkRightText;
    public static boolean isTalking;
    public static boolean playerControl;
    public static int creditsX;
    public static int creditsY;
    public static boolean creditsShown;
    public static int inputKey;
    public static boolean messageShown;
    public static int keyState;

    /**
     * Defaults only; nothing in this class changes them.
     */
    public static int screenWidth = 320;
    public static int screenHeight = 240;

    public static Vector overlays = new Vector();
    public static ColoredTextBox currentMessage;
    public static Vector messageQueue = new Vector();
    public static Player player;

    public static int messageDuration = 2000;//DEF 2000
    public static boolean choiceShown;

    public static ItemRecord[] heroSkills;
    public static ItemInfo[] buffs;
    public static SkillData[] npcs;
    public static int cameraPanX;
    public static int cameraPanY;
    public static int cameraTargetId;

    public static boolean soundOn = false;

    /**
     * Each hero skill record is 23 values, read in the exact order of the ItemRecord constructor
     * arguments.
     */
    private static void loadHeroSkills()
    {

        try
        {
            DataInputStream dis = Util.openDataStream("/" + GameConfig.magicName + ".bin");
            dis.readUTF();

            heroSkills = new ItemRecord[dis.readInt()];

            for (int n = 0; n < heroSkills.length; n++)
            {
                // Java evaluates arguments left to right, so reordering these reads changes which
                // file field reaches which parameter.
                heroSkills[n] = new ItemRecord
                        (
                                dis.readInt(), dis.readInt(), dis.readUTF(),
                                dis.readUTF(), dis.readInt(), dis.readInt(),
                                dis.readInt(), dis.readInt(), dis.readInt(),
                                dis.readInt(), dis.readBoolean(), dis.readBoolean(),
                                dis.readInt(), dis.readInt(), dis.readInt(),
                                dis.readInt(), dis.readInt(), dis.readInt(),
                                dis.readInt(), dis.readInt(), dis.readInt(),
                                dis.readUTF(), dis.readUTF()
                        );
            }

            dis.close();
        }
        catch (Exception e)
        {
        }
    }
    public static MenuEntry[] quests;
    public static ReactionItem[] potions;
    public static Equipment[] equipment;

    /**
     * Reads four sections from one file, in order: potions, equipment, quest items and materials,
     * each a count followed by its records. An exception in one section leaves that array partly
     * filled and every later array null.
     */
    private static void loadItemData()
    {

        try
        {
            DataInputStream dis = Util.openDataStream("/" + GameConfig.itemName + ".bin");
            dis.readUTF();

            potions = new ReactionItem[dis.readInt()];

            for (int n = 0; n < potions.length; n++)
            {
                // The record's position n is passed as its id rather than read from the file.
                potions[n] = new ReactionItem
                        (
                                n, dis.readUTF(), dis.readUTF(), dis.readInt(), dis.readInt(),
                                dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()
                        );
            }

            equipment = new Equipment[dis.readInt()];

            for (int n = 0; n < equipment.length; n++)
            {
                // Equipment parses its own record, so its byte layout lives in readFrom.
                equipment[n] = new Equipment(n);
                equipment[n].readFrom(dis);
            }

            questItems = new Message[dis.readInt()];

            for (int n = 0; n < questItems.length; n++)
            {
                questItems[n] = new Message(n, dis.readUTF(), dis.readUTF(), dis.readInt());
            }

            materials = new ExtendedMessage[dis.readInt()];

            for (int n = 0; n < materials.length; n++)
            {
                materials[n] = new ExtendedMessage(n, dis.readUTF(), dis.readUTF(), dis.readInt(), dis.readInt(), dis.readInt());
            }

            dis.close();
        }
        catch (Exception e)
        {
        }
    }
    public static Message[] questItems;
    public static ExtendedMessage[] materials;

    /**
     * Reads the enemy file from its start on every call and walks past all earlier records, so the
     * cost grows with index. Returns null when index is not below the stored count or when any
     * read fails.
     */
    public static ItemTemplate loadEnemyTemplate(int index)
    {
        ItemTemplate template = null;

        try
        {
            DataInputStream dis = Util.openDataStream("/" + GameConfig.enemyName + ".bin");
            dis.readUTF();

            int total = dis.readInt();

            if (index >= total)
            {
                dis.close();
                return null;
            }

            // skip the records of all earlier enemies
            for (int n = 0; n < index; n++)
            {
                dis.readUTF();
                dis.readUTF();
                // These byte skips mirror the enemy record layout: 8 bytes are two ints, each
                // counted entry takes 5 or 6 bytes, and the tail holds one int per stat label; the
                // sizes must match the record that ItemTemplate.load parses.
                dis.skip(8);
                dis.readUTF();
                dis.skip(dis.readByte() * 5);
                dis.skip(8);
                dis.skip(dis.readByte() * 6);
                dis.readUTF();
                // Four bytes per label: with 6 labels this skips 24 bytes.
                dis.skip(StatLabels.labels.length << 2);
            }

            template = new ItemTemplate(index);
            template.load(dis);

            dis.close();
        }
        catch (Exception e)
        {
        }

        return template;
    }

    /**
     * Each buff is two UTF strings, four two-int arrays, one int and a trailing UTF string; the
     * arrays are built inline so the reads stay in stream order.
     */
    private static void loadBuffs()
    {

        try
        {
            DataInputStream dis = Util.openDataStream("/" + GameConfig.bufName + ".bin");
            dis.readUTF();

            buffs = new ItemInfo[dis.readInt()];

            for (int n = 0; n < buffs.length; n++)
            {
                buffs[n] = new ItemInfo
                        (
                                n, dis.readUTF(), dis.readUTF(), new int[]
                                {
                                    dis.readInt(), dis.readInt()
                                }, new int[]
                                {
                                    dis.readInt(), dis.readInt()
                                }, new int[]
                                {
                                    dis.readInt(), dis.readInt()
                                }, new int[]
                                {
                                    dis.readInt(), dis.readInt()
                                }, dis.readInt(), dis.readUTF()
                        );
            }

            dis.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Each quest record is two ints and two UTF strings, then five lists each preceded by a signed
     * count byte, so a list holds at most 127 entries, and finally the reward gold int.
     */
    private static void loadQuests()
    {

        try
        {
            DataInputStream dis = Util.openDataStream("/" + GameConfig.missionName + ".bin");
            dis.readUTF();

            quests = new MenuEntry[dis.readInt()];

            for (int n = 0; n < quests.length; n++)
            {
                quests[n] = new MenuEntry(dis.readInt(), dis.readInt(), dis.readUTF(), dis.readUTF());
                // iconData receives the first two lists and questRewards the remaining three.
                quests[n].iconData = new MonsterSkillSet();
                quests[n].iconData.statReaders = new StatsReader[dis.readByte()];

                for (int m = 0; m < quests[n].iconData.statReaders.length; m++)
                {
                    StatsReader reader = new StatsReader();
                    reader.readFrom(dis);
                    quests[n].iconData.statReaders[m] = reader;
                }

                quests[n].iconData.skippers = new StreamSkipper[dis.readByte()];

                for (int m = 0; m < quests[n].iconData.skippers.length; m++)
                {
                    StreamSkipper skipper = new StreamSkipper();
                    skipper.skipInts(dis, true);
                    quests[n].iconData.skippers[m] = skipper;
                }

                quests[n].questRewards = new QuestRewards();
                quests[n].questRewards.rewards = new StatsReader[dis.readByte()];

                for (int m = 0; m < quests[n].questRewards.rewards.length; m++)
                {
                    StatsReader reader = new StatsReader();
                    reader.readFrom(dis);
                    quests[n].questRewards.rewards[m] = reader;
                }

                quests[n].questRewards.unsupportedChanges = new StreamSkipper[dis.readByte()];

                for (int m = 0; m < quests[n].questRewards.unsupportedChanges.length; m++)
                {
                    StreamSkipper skipper = new StreamSkipper();
                    skipper.skipInts(dis, true);
                    quests[n].questRewards.unsupportedChanges[m] = skipper;
                }

                quests[n].questRewards.pendingTasks = new Quest[dis.readByte()];

                for (int m = 0; m < quests[n].questRewards.pendingTasks.length; m++)
                {
                    Quest quest = new Quest();
                    // the stored value is read but not kept
                    dis.readInt();
                    quests[n].questRewards.pendingTasks[m] = quest;
                }

                // Read last, so it lands correctly only if every list above consumed exactly its
                // own bytes.
                quests[n].questRewards.rewardGold = dis.readInt();
            }

            dis.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Each NPC record is three UTF strings.
     */
    private static void loadNpcs()
    {

        try
        {
            DataInputStream dis = Util.openDataStream("/" + GameConfig.npcName + ".bin");
            dis.readUTF();

            npcs = new SkillData[dis.readInt()];

            for (int n = 0; n < npcs.length; n++)
            {
                npcs[n] = new SkillData(dis.readUTF(), dis.readUTF(), dis.readUTF());
            }

            dis.close();
        }
        catch (Exception e)
        {
        }
    }
    public static int maxLevel = 100;
    public static int gold = 5000;
    public static Hashtable scriptVariables = new Hashtable();
    public static Chest[] chests;

    /**
     * Chest parses its own record through readFrom.
     */
    private static void loadChests()
    {

        try
        {
            DataInputStream dis = Util.openDataStream("/" + GameConfig.boxName + ".bin");
            dis.readUTF();

            chests = new Chest[dis.readInt()];

            for (int n = 0; n < chests.length; n++)
            {
                chests[n] = new Chest();
                chests[n].readFrom(dis);
            }

            dis.close();
        }
        catch (Exception e)
        {
        }
    }
    public static String savePrefix = "rpg_";
    public static int saveSlotCount = 3;
    /**
     * Sized from saveSlotCount when the class initializes; changing saveSlotCount later does not
     * resize these arrays.
     */
    public static boolean[] saveSlotExists = new boolean[saveSlotCount];
    public static String[] saveSlotTitles = new String[saveSlotCount];
    public static String[] saveSlotDates = new String[saveSlotCount];

    /**
     * Fills the title and date for slot from record 1 of the store and returns true; any failure,
     * including a store that does not exist, writes a placeholder title and an empty date and
     * returns false.
     */
    private static boolean loadSaveSlot(int slot, String storeName)
    {

        try
        {
            // fails when the record store does not exist yet
            RecordStore store = RecordStore.openRecordStore(storeName, false);

            try
            {
                byte[] info = store.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(info));

                saveSlotTitles[slot] = dis.readUTF();
                saveSlotDates[slot] = dis.readUTF();
            }
            finally
            {
                // Closes the store even when reading record 1 throws, before the outer catch
                // writes the placeholder.
                store.closeRecordStore();
            }

            return true;
        }
        catch (Exception e)
        {
            saveSlotTitles[slot] = "Không có lưu trữ";
            saveSlotDates[slot] = "";

            return false;
        }
    }

    /**
     * Each direction test accepts two codes, a negative one and a positive one; both must match
     * the values that whatever sets keyState stores.
     */
    public static final boolean isUpPressed()
    {
        if (keyState == -1 || keyState == 116)
        {
            return true;
        }

        return false;
    }

    public static final boolean isDownPressed()
    {
        if (keyState == -2 || keyState == 98)
        {
            return true;
        }

        return false;
    }

    public static final boolean isLeftPressed()
    {
        if (keyState == -3 || keyState == 102)
        {
            return true;
        }

        return false;
    }

    public static final boolean isRightPressed()
    {
        if (keyState == -4 || keyState == 104)
        {
            return true;
        }

        return false;
    }

    public static final boolean isFirePressed()
    {
        if (keyState == -5 || keyState == 103)
        {
            return true;
        }

        return false;
    }

    public static final boolean isSoftLeftPressed()
    {
        if (keyState == -6)
        {
            return true;
        }

        return false;
    }

    /**
     * Tests the same code as isSoftLeftPressed.
     */
    public static final boolean isSoftKeyLeft()
    {
        if (keyState == -6)
        {
            return true;
        }

        return false;
    }

    public static final boolean isSoftRightPressed()
    {
        if (keyState == -7)
        {
            return true;
        }

        return false;
    }

    public static final boolean isKeyStar()
    {
        if (keyState == 117)
        {
            return true;
        }

        return false;
    }

    public static final boolean isKeyHash()
    {
        if (keyState == 106)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns 0 only for code 114 and -1 for every other keyState.
     */
    public static final int getKeyIndex()
    {
        int id = -1;

        switch (keyState)
        {
            case 114:
                id = 0;
                break;
        }
        return id;
    }

    /**
     * Runs after every static initializer above, since Java executes them in textual order, so
     * savePrefix, saveSlotCount and the slot arrays are already set here. Settings load first
     * because each loader builds its file name from GameConfig.
     */
    static
    {
        GameConfig.loadSettings();

        loadHeroSkills();
        loadItemData();
        loadBuffs();
        loadQuests();
        loadNpcs();
        loadChests();

        for (int i = 0; i < saveSlotCount; i++)
        {
            // Store names are savePrefix plus the slot number, e.g. rpg_0 through rpg_2 for three
            // slots.
            saveSlotExists[i] = loadSaveSlot(i, savePrefix + i);
        }
    }
}
