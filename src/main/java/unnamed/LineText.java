package unnamed;

/**
 * chữ viết giới hạn (rộng 3/4 màn hình)
 */
public final class LineText extends ColoredTextBox {

    public LineText(String text) {
        int width = GameData.screenWidth;
        int maxWidth = width >> 2 << 1;
        maxWidth += maxWidth >> 1;
        setText(text, maxWidth);
    }
}
