package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * bộ Phân Tích cấu hình Setting.ini
 */
public final class GameConfig {
    public static boolean showEnemyHealth = true;
    public static boolean debug = false;
    public static boolean cheat = false;
    public static String roleEmo = "emo";
    public static String roleTask = "task";
    public static String mapLink = "fire";
    public static String initScript = "init";
    public static String defaultMap = "Map01";
    public static String boxSprite = "Nxz";
    public static String magicName = "Magic";
    public static String itemName = "Item";
    public static String bufName = "Buf";
    public static String missionName = "Mission";
    public static String npcName = "Npc";
    public static String enemyName = "Enemy";
    public static String boxName = "Box";
    private static Hashtable extraSettings = new Hashtable();

    public static void loadSettings() {
        try {
            DataInputStream in = Util.openDataStream("/setting.ini");
            byte[] data = new byte[in.available()];
            in.read(data);
            in.close();
            String text = new String(data);
            String[] lines = Util.split(text, "\r\n");
            Vector vocNames = new Vector();
            Vector vocFlags = new Vector();
            Vector heroNames = new Vector();

            for (int i = 0; i < lines.length; i++) {
                String[] parts = Util.split(lines[i], " ");
                if (parts.length >= 2) {
                    if (parts[0].equals("magic")) {
                        magicName = parts[1];
                    } else if (parts[0].equals("item")) {
                        itemName = parts[1];
                    } else if (parts[0].equals("enemy")) {
                        enemyName = parts[1];
                    } else if (parts[0].equals("mission")) {
                        missionName = parts[1];
                    } else if (parts[0].equals("npc")) {
                        npcName = parts[1];
                    } else if (parts[0].equals("box")) {
                        boxName = parts[1];
                    } else if (parts[0].equals("map")) {
                        defaultMap = parts[1];
                    } else if (parts[0].equals("voc")) {
                        vocNames.addElement(parts[1]);
                        vocFlags.addElement(parts[2]);
                    } else if (parts[0].equals("hero")) {
                        heroNames.addElement(parts[1]);
                    } else if (parts[0].equals("roleTask")) {
                        roleTask = parts[1];
                    } else if (parts[0].equals("mapLink")) {
                        mapLink = parts[1];
                    } else if (parts[0].equals("roleEmo")) {
                        roleEmo = parts[1];
                    } else if (parts[0].equals("initScript")) {
                        initScript = parts[1];
                    } else if (parts[0].equals("boxSpr")) {
                        boxSprite = parts[1];
                    } else if (parts.length == 2) {
                        extraSettings.put(parts[0], parts[1]);
                    }
                }
            }

            VocTable.names = new String[vocNames.size()];
            VocTable.loopFlags = new boolean[vocNames.size()];

            for (int i = 0; i < vocNames.size(); i++) {
                VocTable.names[i] = vocNames.elementAt(i).toString();
                VocTable.loopFlags[i] = vocFlags.elementAt(i).toString().equals("true");
            }

            VocTable.heroes = new String[heroNames.size()];

            for (int i = 0; i < heroNames.size(); i++) {
                VocTable.heroes[i] = heroNames.elementAt(i).toString();
            }
        } catch (IOException e) {
        }
    }
}
