package unnamed;

/**
 * A short centred notice (map title, "showbar", chest already open); the flag makes it hold the game
 * until it times out or a key dismisses it.
 */
public final class Announcement extends ColoredTextBox {

    public Announcement(String text, int displayMs, boolean blocking) {
        setDisplayTime(displayMs);
        modal = blocking;
        setText(text, GameData.screenWidth * 3 / 4);
    }

    public Announcement(String text, boolean blocking) {
        this(text, 2000, blocking);
    }
}
