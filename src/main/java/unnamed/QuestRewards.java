package unnamed;

public final class QuestRewards {
    public int unusedCount;
    public StatsReader[] rewards;
    public StreamSkipper[] unsupportedChanges;
    public Quest[] pendingTasks;
    
    public final void applyRewards() {
        GameData.maxGold += this.unusedCount; // the quest's gold, shown as its reward in the quest list
        for (int i = 0; i < this.rewards.length; ++i) {
            final StatsReader statsReader;
            switch ((statsReader = this.rewards[i]).valueTwo) {
                case 0: {
                    GameData.maps[statsReader.valueOne].addCount(statsReader.valueThree);
                    GameData.activeEffects.addElement(new LineText("Nhận mục" + GameData.maps[statsReader.valueOne].name + " x " + statsReader.valueThree));
                    break;
                }
                case 1: {
                    GameData.areas[statsReader.valueOne].addCount(statsReader.valueThree);
                    GameData.activeEffects.addElement(new LineText("Nhận mục" + GameData.areas[statsReader.valueOne].name + " x " + statsReader.valueThree));
                    break;
                }
                case 2: {
                    GameData.abilities[statsReader.valueOne].addCount(statsReader.valueThree);
                    GameData.activeEffects.addElement(new LineText("Nhận mục" + GameData.abilities[statsReader.valueOne].name + " x " + statsReader.valueThree));
                    break;
                }
                case 3: {
                    GameData.itemTypes[statsReader.valueOne].addCount(statsReader.valueThree);
                    GameData.activeEffects.addElement(new LineText("Nhận mục" + GameData.itemTypes[statsReader.valueOne].name + " x " + statsReader.valueThree));
                    break;
                }
            }
        }
        for (int i = 0; i < this.unsupportedChanges.length; ++i) {
            System.out.println("Không hỗ trợ thay đổi tài sản.");
        }
        for (int i = 0; i < this.pendingTasks.length; ++i) {
            System.out.println("TODO chưa được chuẩn bị");
        }
    }
}
