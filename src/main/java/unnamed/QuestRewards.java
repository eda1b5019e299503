package unnamed;

public final class QuestRewards {
    public int unusedCount;
    public StatsReader[] rewards;
    public StreamSkipper[] unsupportedChanges;
    public Quest[] pendingTasks;
    
    public final void applyRewards() {
        GameData.maxGold += this.unusedCount; // the quest's gold, shown as its reward in the quest list
        for (int i = 0; i < this.rewards.length; ++i) {
            StatsReader reward = this.rewards[i];
            switch (reward.valueTwo) {
                case 0: {
                    GameData.maps[reward.valueOne].addCount(reward.valueThree);
                    GameData.activeEffects.addElement(new LineText("Nhận mục" + GameData.maps[reward.valueOne].name + " x " + reward.valueThree));
                    break;
                }
                case 1: {
                    GameData.areas[reward.valueOne].addCount(reward.valueThree);
                    GameData.activeEffects.addElement(new LineText("Nhận mục" + GameData.areas[reward.valueOne].name + " x " + reward.valueThree));
                    break;
                }
                case 2: {
                    GameData.abilities[reward.valueOne].addCount(reward.valueThree);
                    GameData.activeEffects.addElement(new LineText("Nhận mục" + GameData.abilities[reward.valueOne].name + " x " + reward.valueThree));
                    break;
                }
                case 3: {
                    GameData.itemTypes[reward.valueOne].addCount(reward.valueThree);
                    GameData.activeEffects.addElement(new LineText("Nhận mục" + GameData.itemTypes[reward.valueOne].name + " x " + reward.valueThree));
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
