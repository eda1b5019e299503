/*
 * Loot entry that, on a successful chance roll, adds a random amount of one item to the inventory
 * array picked by category and returns the item name.
 */
package unnamed;

public final class ItemUsage {
    public int itemCategory;
    public int itemIndex;
    public int chance;
    public int minRoll;
    public int maxRoll;
    public int amount;
    
    /**
     * Returns null when the roll fails or the category is outside 0 to 3, and amount keeps its old
     * value after a failed roll. Categories: 0 potions, 1 equipment, 2 quest items, 3 materials.
     */
    public final String rollLoot() {
        String s = null;
        if (Util.rollPercent(this.chance, 100)) {
            int rolled = Util.randomRange(this.minRoll, this.maxRoll);
            this.amount = rolled;
            switch (this.itemCategory) {
                case 0: {
                    GameData.potions[this.itemIndex].addCount(rolled);
                    s = GameData.potions[this.itemIndex].name;
                    break;
                }
                case 1: {
                    GameData.equipment[this.itemIndex].addCount(rolled);
                    s = GameData.equipment[this.itemIndex].name;
                    break;
                }
                case 2: {
                    GameData.questItems[this.itemIndex].addCount(rolled);
                    s = GameData.questItems[this.itemIndex].name;
                    break;
                }
                case 3: {
                    GameData.materials[this.itemIndex].addCount(rolled);
                    s = GameData.materials[this.itemIndex].name;
                    break;
                }
            }
        }
        return s;
    }
}
