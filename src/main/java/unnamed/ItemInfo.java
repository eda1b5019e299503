/*
 * Stat record that displays as its label. The constructor stores the four arrays, in order, as
 * attack, defense and speed bonus and attack rate; it stores sortOrder as slowPercent and
 * description as effectAnim, and keeps neither id nor title.
 */
package unnamed;

public final class ItemInfo {
   private String label;
   public int[] attackBonus;
   public int[] defenseBonus;
   public int[] speedBonus;
   public int[] attackRate;
   public int slowPercent;
   public String effectAnim;

   public ItemInfo(int id, String label, String title, int[] primary, int[] secondary, int[] tertiary, int[] quaternary, int sortOrder, String description) {
      this.label = label;
      this.attackBonus = primary;
      this.defenseBonus = secondary;
      this.speedBonus = tertiary;
      this.attackRate = quaternary;
      this.slowPercent = sortOrder;
      this.effectAnim = description;
   }

   public final String toString() {
      return this.label;
   }
}
