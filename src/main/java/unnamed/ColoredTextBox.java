/*
 * Shows a panel of wrapped text whose characters can change colour mid-line. setText expands
 * variables, strips marker characters and records each marker's colour with its position in the
 * stripped text, then wraps that text into lines. draw walks the lines character by character and
 * switches colour whenever its running character count reaches a recorded position. setText must
 * run before draw, since lines, colors and colorPositions start null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ColoredTextBox {

    public int displayTime;
    public String[] lines;
    public boolean modal;
    /**
     * Parallel with colorPositions: colors[k] takes effect at stripped-text position
     * colorPositions[k].
     */
    private int[] colors;
    private int[] colorPositions;

    public ColoredTextBox() {
        displayTime = 2000;
        modal = true;
    }

    /**
     * -1 maps to Integer.MAX_VALUE; any other value, zero and negatives included, is stored
     * unchanged.
     */
    public final void setDisplayTime(int time) {
        if (time != -1) {
            displayTime = time;
            return;
        }
        displayTime = Integer.MAX_VALUE;
    }

    public void draw(Graphics graphics) {
        // Panel width and single-line centring both use the first line's width only.
        int textWidth = GameData.smallFont.stringWidth(lines[0]);
        // With a screen width of 240, a multi-line box starts at x 30.
        int left = (lines.length == 1) ? ((GameData.screenWidth - GameData.smallFont.stringWidth(lines[0])) >> 1) : (GameData.screenWidth >> 3);
        int x = left;
        // Shift binds looser than minus, so this is (screenHeight - fontHeight * lines) / 2: a
        // 320-high screen, 16-high font and 3 lines give 136.
        int y = GameData.screenHeight - GameData.fontHeight * (lines.length) >> 1;
        int charIndex = 0;
        Draw.drawPanel(graphics, Draw.panelLight, Draw.panelDark, left - 5, y - 5,
                textWidth + 10, GameData.fontHeight * (lines.length) + 10, 3740945);
        // colors[0] is the starting colour, used until the first recorded position matches.
        graphics.setColor(colors[0]);

        for (int line = 0; line < lines.length; ++line) {
            for (int column = 0; column < lines[line].length(); ++column) {
                // switch colour where a marker stood in the source text
                for (int marker = 0; marker < colorPositions.length; ++marker) {
                    // charIndex is never reset between lines, so positions count through all
                    // wrapped lines joined together; when two markers share a position, the break
                    // keeps the first.
                    if (charIndex != colorPositions[marker]) {
                        continue;
                    }

                    graphics.setColor(colors[marker]);
                    break;
                }

                char ch = lines[line].charAt(column);
                graphics.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
                // Advances by the Graphics object's current font, not by smallFont, which measured
                // the width.
                x += graphics.getFont().charWidth(ch);
                ++charIndex;
            }

            y += GameData.fontHeight;
            x = left;
        }

    }

    protected final void setText(String text, int maxWidth) {
        String expanded = GameLoader.expandVariables(null, text);
        int markerCount = 0;

        // This first pass only sizes the arrays.
        for (int i = 0; i < expanded.length(); ++i) {
            if (Delimiters.find(expanded.charAt(i)) == -1) {
                continue;
            }

            ++markerCount;
        }

        colors = new int[markerCount];
        colorPositions = new int[markerCount];
        int found = 0;
        StringBuffer plain = new StringBuffer();

        for (int i = 0; i < expanded.length(); ++i) {
            char ch = expanded.charAt(i);
            int code = Delimiters.find(ch);
            if (code == -1) {
                plain.append(ch);
            } else {
                colors[found] = Delimiters.values[code];
                // Subtracting the markers already seen gives the index in stripped text: markers
                // at 0 and 2 in "AxBy" map to 0 and 1, the second applying before 'y'.
                colorPositions[found] = i - found;
                ++found;
            }
        }

        // Lines come from this first pass; the later passes rebuild only the colour arrays.
        this.lines = Util.wrapText(GameData.smallFont, plain.toString(), maxWidth);

        // A 'D' is prepended when the first character matches none of Delimiters.chars.
        boolean needsPrefix = true;
        for (int i = 0; i < Delimiters.chars.length; ++i) {
            if (expanded.charAt(0) != Delimiters.chars[i]) {
                continue;
            }

            needsPrefix = false;
            break;
        }

        if (needsPrefix) {
            expanded = new StringBuffer().append('D').append(expanded).toString();
        }

        // copy without marker characters; not used further
        StringBuffer stripped = new StringBuffer();
        for (int i = 0; i < expanded.length(); ++i) {
            boolean keep = true;
            for (int j = 0; j < Delimiters.chars.length; ++j) {
                if (expanded.charAt(i) != Delimiters.chars[j]) {
                    continue;
                }

                keep = false;
                break;
            }

            if (keep) {
                stripped.append(expanded.charAt(i));
            }
        }

        int prefixedCount = 0;
        for (int i = 0; i < expanded.length(); ++i) {
            if (Delimiters.find(expanded.charAt(i)) != -1) {
                ++prefixedCount;
            }
        }

        // These arrays replace the first-pass ones and are what draw reads. If Delimiters.find
        // recognises 'D', the prefix adds an entry at position 0 while every other position stays
        // the same, because index and count each rise by one.
        this.colors = new int[prefixedCount];
        colorPositions = new int[prefixedCount];

        int prefixedFound = 0;
        StringBuffer prefixedPlain = new StringBuffer();
        for (int i = 0; i < expanded.length(); ++i) {
            char ch = expanded.charAt(i);
            int code = Delimiters.find(ch);
            if (code == -1) {
                prefixedPlain.append(ch);
            } else {
                colors[prefixedFound] = Delimiters.values[code];
                colorPositions[prefixedFound] = i - prefixedFound;
                ++prefixedFound;
            }
        }
    }
}
