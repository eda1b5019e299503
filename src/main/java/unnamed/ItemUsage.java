package unnamed;

public final class ItemUsage {
    public int type;
    public int slot;
    public int chance;
    public int minRoll;
    public int maxRoll;
    public int amount;
    
    public final String useItem() {
        String s = null;
        if (Util.rollPercent(this.chance, 100)) {
            int rolled = Util.randomRange(this.minRoll, this.maxRoll);
            this.amount = rolled;
            switch (this.type) {
                case 0: {
                    GameData.maps[this.slot].addCount(rolled);
                    s = GameData.maps[this.slot].name;
                    break;
                }
                case 1: {
                    GameData.areas[this.slot].addCount(rolled);
                    s = GameData.areas[this.slot].name;
                    break;
                }
                case 2: {
                    GameData.abilities[this.slot].addCount(rolled);
                    s = GameData.abilities[this.slot].name;
                    break;
                }
                case 3: {
                    GameData.itemTypes[this.slot].addCount(rolled);
                    s = GameData.itemTypes[this.slot].name;
                    break;
                }
            }
        }
        return s;
    }
}
