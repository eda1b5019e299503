package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key flags of the SMS payment canvas (GameCanvas2). Index = -keyCode - 1 for the
 * standard codes -1..-7: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 left soft, 6 right soft;
 * keypad 2 and 8 also give up and down. isHeld(index) means "pressed since the last
 * poll()", so each press counts once.
 */
public final class KeyInput {
    private static boolean[] held = new boolean[7];

    public static void reset() {
        for (int i = 0; i < held.length; i++) {
            held[i] = false;
        }
    }

    private static int indexOf(int keyCode) {
        if (keyCode == Canvas.KEY_NUM2) {
            return 0;
        }
        if (keyCode == Canvas.KEY_NUM8) {
            return 1;
        }
        if (keyCode < 0 && keyCode >= -7) {
            return -keyCode - 1;
        }
        return -1;
    }

    public static void press(int keyCode) {
        int index = indexOf(keyCode);
        if (index != -1) {
            held[index] = true;
        }
    }

    public static void release(int keyCode) {
    }

    public static boolean isHeld(int index) {
        return held[index];
    }

    public static void poll() {
        reset();
    }
}
