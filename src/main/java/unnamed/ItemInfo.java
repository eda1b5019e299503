package unnamed;

public final class ItemInfo {
   private String label;
   public int[] primary;
   public int[] secondary;
   public int[] tertiary;
   public int[] quaternary;
   public int sortOrder;
   public String description;

   public ItemInfo(int id, String label, String title, int[] primary, int[] secondary, int[] tertiary, int[] quaternary, int sortOrder, String description) {
      this.label = label;
      this.primary = primary;
      this.secondary = secondary;
      this.tertiary = tertiary;
      this.quaternary = quaternary;
      this.sortOrder = sortOrder;
      this.description = description;
   }

   public final String toString() {
      return this.label;
   }
}
