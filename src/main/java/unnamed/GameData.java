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
    public static long startTime;
    public static String[] menuLabels;
    public static int[] menuCodes;
    public static int[] menuSizes;
    public static boolean isMoving;
    public static boolean isPaused;
    public static String[] messages;
    public static String currentText;
    public static String pendingText;
    public static boolean isTalking;
    public static boolean isFading;
    public static int scrollOffset;
    public static int selectedIndex;
    public static boolean isBattle;
    public static int stepCount;
    public static boolean isDirty;
    public static int keyState;

    public static int screenWidth = 320;
    public static int screenHeight = 240;

    public static Vector eventQueue = new Vector();
    public static ColoredTextBox currentScene;
    public static Vector activeEffects = new Vector();
    public static Player mainMenu;

    public static int timeLimit = 2000;//DEF 2000
    public static boolean isLoading;

    public static ItemRecord[] characters;
    public static ItemInfo[] items;
    public static SkillData[] skills;
    public static int mapCount;
    public static int partyCount;
    public static int currentStage;

    public static boolean isDebug = false;

    private static void loadCharacters()
    {

        try
        {
            DataInputStream dis = Util.openDataStream("/" + GameConfig.magicName + ".bin");
            dis.readUTF();

            characters = new ItemRecord[dis.readInt()];

            for (int n = 0; n < characters.length; n++)
            {
                characters[n] = new ItemRecord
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
    public static MenuEntry[] monsters;
    public static ReactionItem[] maps;
    public static Equipment[] areas;

    private static void loadMapData()
    {

        try
        {
            DataInputStream dis = Util.openDataStream("/" + GameConfig.itemName + ".bin");
            dis.readUTF();

            maps = new ReactionItem[dis.readInt()];

            for (int n = 0; n < maps.length; n++)
            {
                maps[n] = new ReactionItem
                        (
                                n, dis.readUTF(), dis.readUTF(), dis.readInt(), dis.readInt(),
                                dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()
                        );
            }

            areas = new Equipment[dis.readInt()];

            for (int n = 0; n < areas.length; n++)
            {
                areas[n] = new Equipment(n);
                areas[n].readFrom(dis);
            }

            abilities = new Message[dis.readInt()];

            for (int n = 0; n < abilities.length; n++)
            {
                abilities[n] = new Message(n, dis.readUTF(), dis.readUTF(), dis.readInt());
            }

            itemTypes = new ExtendedMessage[dis.readInt()];

            for (int n = 0; n < itemTypes.length; n++)
            {
                itemTypes[n] = new ExtendedMessage(n, dis.readUTF(), dis.readUTF(), dis.readInt(), dis.readInt(), dis.readInt());
            }

            dis.close();
        }
        catch (Exception e)
        {
        }
    }
    public static Message[] abilities;
    public static ExtendedMessage[] itemTypes;

    public static ItemTemplate loadStage(int index)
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
                dis.skip(8);
                dis.readUTF();
                dis.skip(dis.readByte() * 5);
                dis.skip(8);
                dis.skip(dis.readByte() * 6);
                dis.readUTF();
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

    private static void loadItems()
    {

        try
        {
            DataInputStream dis = Util.openDataStream("/" + GameConfig.bufName + ".bin");
            dis.readUTF();

            items = new ItemInfo[dis.readInt()];

            for (int n = 0; n < items.length; n++)
            {
                items[n] = new ItemInfo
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

    private static void loadMonsters()
    {

        try
        {
            DataInputStream dis = Util.openDataStream("/" + GameConfig.missionName + ".bin");
            dis.readUTF();

            monsters = new MenuEntry[dis.readInt()];

            for (int n = 0; n < monsters.length; n++)
            {
                monsters[n] = new MenuEntry(dis.readInt(), dis.readInt(), dis.readUTF(), dis.readUTF());
                monsters[n].iconData = new MonsterSkillSet();
                monsters[n].iconData.statReaders = new StatsReader[dis.readByte()];

                for (int m = 0; m < monsters[n].iconData.statReaders.length; m++)
                {
                    StatsReader reader = new StatsReader();
                    reader.readFrom(dis);
                    monsters[n].iconData.statReaders[m] = reader;
                }

                monsters[n].iconData.skippers = new StreamSkipper[dis.readByte()];

                for (int m = 0; m < monsters[n].iconData.skippers.length; m++)
                {
                    StreamSkipper skipper = new StreamSkipper();
                    skipper.skipInts(dis, true);
                    monsters[n].iconData.skippers[m] = skipper;
                }

                monsters[n].owner = new QuestRewards();
                monsters[n].owner.rewards = new StatsReader[dis.readByte()];

                for (int m = 0; m < monsters[n].owner.rewards.length; m++)
                {
                    StatsReader reader = new StatsReader();
                    reader.readFrom(dis);
                    monsters[n].owner.rewards[m] = reader;
                }

                monsters[n].owner.unsupportedChanges = new StreamSkipper[dis.readByte()];

                for (int m = 0; m < monsters[n].owner.unsupportedChanges.length; m++)
                {
                    StreamSkipper skipper = new StreamSkipper();
                    skipper.skipInts(dis, true);
                    monsters[n].owner.unsupportedChanges[m] = skipper;
                }

                monsters[n].owner.pendingTasks = new Quest[dis.readByte()];

                for (int m = 0; m < monsters[n].owner.pendingTasks.length; m++)
                {
                    Quest quest = new Quest();
                    // the stored value is read but not kept
                    dis.readInt();
                    monsters[n].owner.pendingTasks[m] = quest;
                }

                monsters[n].owner.unusedCount = dis.readInt();
            }

            dis.close();
        }
        catch (Exception e)
        {
        }
    }

    private static void loadSkills()
    {

        try
        {
            DataInputStream dis = Util.openDataStream("/" + GameConfig.npcName + ".bin");
            dis.readUTF();

            skills = new SkillData[dis.readInt()];

            for (int n = 0; n < skills.length; n++)
            {
                skills[n] = new SkillData(dis.readUTF(), dis.readUTF(), dis.readUTF());
            }

            dis.close();
        }
        catch (Exception e)
        {
        }
    }
    public static int maxLevel = 100;
    public static int maxGold = 5000;
    public static Hashtable cache = new Hashtable();
    public static Chest[] dialogs;

    private static void loadDialogs()
    {

        try
        {
            DataInputStream dis = Util.openDataStream("/" + GameConfig.boxName + ".bin");
            dis.readUTF();

            dialogs = new Chest[dis.readInt()];

            for (int n = 0; n < dialogs.length; n++)
            {
                dialogs[n] = new Chest();
                dialogs[n].readFrom(dis);
            }

            dis.close();
        }
        catch (Exception e)
        {
        }
    }
    public static String savePrefix = "rpg_";
    public static int saveSlotCount = 3;
    public static boolean[] saveSlotExists = new boolean[saveSlotCount];
    public static String[] saveSlotTitles = new String[saveSlotCount];
    public static String[] saveSlotDates = new String[saveSlotCount];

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

    public static final boolean isOkKey()
    {
        if (keyState == -1 || keyState == 116)
        {
            return true;
        }

        return false;
    }

    public static final boolean isCancelKey()
    {
        if (keyState == -2 || keyState == 98)
        {
            return true;
        }

        return false;
    }

    public static final boolean isUpKey()
    {
        if (keyState == -3 || keyState == 102)
        {
            return true;
        }

        return false;
    }

    public static final boolean isDownKey()
    {
        if (keyState == -4 || keyState == 104)
        {
            return true;
        }

        return false;
    }

    public static final boolean isLeftKey()
    {
        if (keyState == -5 || keyState == 103)
        {
            return true;
        }

        return false;
    }

    public static final boolean isRightKey()
    {
        if (keyState == -6)
        {
            return true;
        }

        return false;
    }

    public static final boolean isSoftKeyRight()
    {
        if (keyState == -6)
        {
            return true;
        }

        return false;
    }

    public static final boolean isSoftKeyMenu()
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

    static
    {
        GameConfig.loadSettings();

        loadCharacters();
        loadMapData();
        loadItems();
        loadMonsters();
        loadSkills();
        loadDialogs();

        for (int i = 0; i < saveSlotCount; i++)
        {
            saveSlotExists[i] = loadSaveSlot(i, savePrefix + i);
        }
    }
}
