package unnamed;

/**
 * Titles of the five pages of the in-game menu (GameMenu modes 0-4).
 */
public interface MenuLabels
{
    public static final String[] menuLabels = new String[] {
        "Nhân vật",
        "Hành trang",
        "Kỹ năng",
        "Nhiệm vụ",
        "Hệ thống"
    };
}
