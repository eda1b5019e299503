/*
 * Holds the values kept from a long constructor argument list: level, title, subtitle, the two
 * target flags, power, duration, effect type, icon and two strings, while the remaining arguments
 * are accepted but not stored. toString() describes the record from its title and its two target
 * flags.
 */
package unnamed;

public final class ItemRecord
{
  public String animName;
  public String overlayAnim;
  static
  {
    String[] dureList = { "Tai nạn thương tích", "Trả lời" };
    String[] effectList = { "Prompt", "Cơ thể", "Full Screen", "Chuyến bay" };
  }
  public int level;
  private String title;
  public String subtitle;
  private boolean vsEnemy;
  public boolean allTargets;
  public int power;
  public int duration;
  public int effectType;
  public int iconIndex;
  
  /**
   * The range argument is stored as effectType, description as animName and hint as overlayAnim.
   */
  public ItemRecord(int level, int reserved2, String title, String subtitle, int reserved5, int reserved6, int reserved7, int reserved8, int reserved9, int reserved10, boolean vsEnemy, boolean allTargets, int reserved13, int reserved14, int reserved15, int power, int duration, int reserved18, int reserved19, int iconIndex, int range, String description, String hint)
  {
    this.level = level;
    this.title = title;
    this.subtitle = subtitle;
    this.vsEnemy = vsEnemy;
    this.allTargets = allTargets;
    this.power = power;
    this.duration = duration;
    this.effectType = range;
    this.iconIndex = iconIndex;
    this.animName = description;
    this.overlayAnim = hint;
  }
  
  /**
   * Joins the title, a word for the target side and a word for the target count with no separators
   * between them.
   */
  public final String toString() {
    return title + (vsEnemy ? "Enemy" : "Với chính mình") + (allTargets ? "Tất cả" : "Monomer");
  }
}
