package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps text to fit within a limited width. Implemented as a singleton.
 */
public final class TextWrapper {

    /** Shared singleton instance of the text wrapper */
    private static TextWrapper instance;
    /** Maximum line width in pixels before a wrap occurs */
    int maxWidth;
    int lineHeight;
    int charSpacing;
    int lineCount;
    int scroll;
    int pageIndex;
    int scrollSaved;
    Font font;
    String[] lines;
    int cursor;
    boolean dirty;
    int selected;

    /**
     * Constructs the singleton text wrapper instance
     */
    private TextWrapper() {
        instance = this;
    }

    /**
     * Returns the singleton text wrapper instance
     *
     * @return the singleton text wrapper instance
     */
    public static TextWrapper getInstance() {
        if (instance == null) {
            // The constructor stores itself in instance, so only the first call creates an object.
            return new TextWrapper();
        }
        return instance;
    }


    /**
     * Advances the scroll position by the specified amount and updates the saved scroll offset to match
     *
     * @param delta the amount to add to the scroll position
     */
    public final void advance(int delta) {
        // There is no clamping: once scroll reaches lineCount, render draws nothing.
        this.scroll = this.scroll + delta;
        this.scrollSaved = this.scroll;
    }

    /**
     * Sets the text shown: wraps it to the width and keeps how many lines fit in the height
     *
     * @param text   the text
     * @param font   the font it is drawn in
     * @param width  the width in pixels
     * @param height the height in pixels
     */
    public final void set(String text, Font font, int width, int height) {
        this.font = font;
        this.maxWidth = width;
        this.lines = wrap(text, font);
        this.lineCount = lines.length;
        this.lineHeight = font.getHeight();
        // charSpacing holds how many whole lines fit in the height, e.g. 100 / 12 = 8. render
        // draws at most that many lines, starting from scroll.
        this.charSpacing = height / lineHeight;
        this.scroll = 0;
        this.scrollSaved = 0;
    }

    /**
     * Draws the lines of the current page, from the scroll position, in a dark colour
     *
     * @param g      the graphics to draw on
     * @param x      left or anchor x
     * @param y      top of the first line
     * @param anchor the anchor of each line
     */
    public final void render(Graphics g, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(0x000000);
        for (int i = scroll; i < lineCount && i < scroll + charSpacing; i++) {
            g.drawString(lines[i], x, y + (i - scroll) * lineHeight, anchor);
        }
    }

    /**
     * Wraps a string into lines that fit within maxWidth
     *
     * @param text Text to wrap
     * @param font The font used to measure text width
     * @return Array of wrapped lines
     */
    public final String[] wrap(String text, Font font) {
        // Null text gives null rather than an empty array.
        if (text == null) {
            return null;
        }

        int position = 0;
        int lineWidth = 0;
        Vector lineBuffer = new Vector();

        while (text.length() > position) {
            char currentChar = text.charAt(position);
            switch (currentChar) {
                case '\t':
                    // convert horizontal tab to 7 spaces
                    StringBuffer tempBuf = new StringBuffer(text);
                    tempBuf.deleteCharAt(position);
                    tempBuf.insert(position, "       ");
                    // The position is not advanced, so the inserted spaces are measured next and
                    // can wrap like any other character.
                    text = tempBuf.toString();
                    break;
                case '\n':
                    // convert newline to line break
                    lineBuffer.addElement(text.substring(0, position));
                    text = text.substring(position + 1);
                    lineWidth = 0;
                    position = 0;
                    break;
                default:
                    // Line width is the sum of charWidth over the line. Spaces get no special
                    // treatment, so a break can fall inside a word.
                    if (position > 0 && (lineWidth + font.charWidth(currentChar)) > this.maxWidth) {
                        // force a line break (a line holds one character at least)
                        lineBuffer.addElement(text.substring(0, position));
                        text = text.substring(position);
                        lineWidth = 0;
                        position = 0;
                    } else {
                        // add a character, since there is room left
                        lineWidth += font.charWidth(currentChar);
                        ++position;
                    }
            }
        }

        // add a line with whatever remains
        lineBuffer.addElement(text);
        // Empty text, or text ending in '\n', therefore yields an empty last line.
        String[] lines = new String[lineBuffer.size()];
        lineBuffer.copyInto(lines);
        return lines;
    }

}
