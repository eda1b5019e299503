package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import cat.platform.j2me.MainLet;

/**
 * State 9: the purchase page. screenId says which page: 0 the gate before "Map08"
 * (the full game), 27 the right soft key in play (the full game), 4 the hero's death
 * (a revive). Yes opens the SMS order screens (GameCanvas2) for the product set by
 * apply(product, amount); when they close, a whole order sent (lastResult 2 or 5)
 * makes the purchase. restricted is true only once the full game (product 1) is
 * paid for; it is kept in the record store "Config" and read by load() at start-up.
 */
public final class Config implements Screen {
    public static boolean restricted;
    public static int screenId;
    public static boolean cakeQuestFlag;
    public static boolean savingQuestFlag;
    private static int product;
    private static int amount;
    private static final String storeName = "Config";
    private GameScreen owner;
    private boolean ordering;

    public Config(GameScreen owner) {
        this.owner = owner;
    }

    /**
     * Selects the product offered and the SMS amount it costs.
     */
    public static void apply(int productId, int totalAmount) {
        product = productId;
        amount = totalAmount;
    }

    public static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            restricted = dis.readBoolean();
            store.closeRecordStore();
        } catch (Exception e) {
            restricted = false;
        }
    }

    private static void save() {
        try {
            byte[] data = new byte[] {(byte) (restricted ? 1 : 0)};
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public final void start() {
        ordering = false;
    }

    public final void stop() {
    }

    public final void update() {
        if (ordering) {
            if (GameCanvas2.lastResult == -1) {
                return;
            }
            ordering = false;
            if (GameCanvas2.lastResult == 2 || GameCanvas2.lastResult == 5) {
                paid();
            } else {
                leave();
            }
            GameScreen.clearKeyState();
            return;
        }

        if (GameData.isSoftRightPressed() || screenId == 27 && restricted && GameData.isSoftLeftPressed()) {
            leave();
        } else if (GameData.isSoftLeftPressed()) {
            if (screenId == 27) {
                apply(1, 4);
            }
            ordering = true;
            String name = product == 1 ? "bản đầy đủ" : "hồi sinh";
            new GameCanvas2(MainLet.instance, MainLet.getDisplay(), MainLet.instance.canvas, product, amount, name, 0, 0).start2();
        }
        GameScreen.clearKeyState();
    }

    private void paid() {
        if (product == 1) {
            restricted = true;
            save();
            if (screenId == 0) {
                owner.mapScreen.restartLevel();
                return;
            }
        } else {
            // the revive: back on his feet with full HP where he fell
            GameData.player.health = GameData.player.getStat(1);
            owner.mapScreen.clearFlags();
            PlayScene.state = 0;
        }
        owner.returnToPreviousState(-1);
    }

    private void leave() {
        if (screenId == 4) {
            PlayScene.state = 0;
            owner.changeState(1, -1);
            owner.titleScreen.state = 3;
            return;
        }
        owner.returnToPreviousState(-1);
    }

    public final void paint(Graphics g) {
        owner.mapScreen.paint(g);
        String text;
        String yes = "Có";
        String no = "Không";
        if (screenId == 4) {
            text = "Hồi sinh ngay tại chỗ? (" + amount + " tệ)";
        } else if (screenId == 27 && restricted) {
            text = "Trò chơi đã được kích hoạt";
            yes = "";
            no = "Quay lại";
        } else if (screenId == 27) {
            text = "Kích hoạt bản đầy đủ? (4 tệ)";
        } else {
            text = "Kích hoạt bản đầy đủ để đi tiếp? (4 tệ)";
        }
        int height = GameData.fontHeight * 3 + 10;
        Draw.drawPanel(g, Draw.panelLight, Draw.panelDark, 0, GameData.screenHeight - height, GameData.screenWidth, height, 0x391511);
        g.setColor(0xf5e29f);
        Draw.drawText(g, text, GameData.screenWidth >> 1, GameData.screenHeight - height + 5, Graphics.HCENTER | Graphics.TOP);
        Draw.drawText(g, yes, 25, GameData.screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
        Draw.drawText(g, no, GameData.screenWidth - 25, GameData.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
