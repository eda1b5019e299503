/*
 * Applies a quest's payout. It adds the gold, adds each item reward to the inventory array picked
 * by its category and queues a message for it, then prints one console line per unsupported change
 * and per pending task without applying them.
 */
package unnamed;

public final class QuestRewards {
    public int rewardGold;
    public StatsReader[] rewards;
    public StreamSkipper[] unsupportedChanges;
    public Quest[] pendingTasks;
    
    public final void applyRewards() {
        GameData.gold += this.rewardGold; // the quest's gold, shown as its reward in the quest list
        for (int i = 0; i < this.rewards.length; ++i) {
            StatsReader reward = this.rewards[i];
            // Categories 0 to 3 are potions, equipment, quest items and materials, and any other
            // category is skipped without a message. Example: category 1, item 5, quantity 2 adds
            // 2 to equipment[5] and queues its name followed by x 2.
            switch (reward.itemCategory) {
                case 0: {
                    GameData.potions[reward.rewardItem].addCount(reward.quantity);
                    GameData.messageQueue.addElement(new LineText("Nhận mục" + GameData.potions[reward.rewardItem].name + " x " + reward.quantity));
                    break;
                }
                case 1: {
                    GameData.equipment[reward.rewardItem].addCount(reward.quantity);
                    GameData.messageQueue.addElement(new LineText("Nhận mục" + GameData.equipment[reward.rewardItem].name + " x " + reward.quantity));
                    break;
                }
                case 2: {
                    GameData.questItems[reward.rewardItem].addCount(reward.quantity);
                    GameData.messageQueue.addElement(new LineText("Nhận mục" + GameData.questItems[reward.rewardItem].name + " x " + reward.quantity));
                    break;
                }
                case 3: {
                    GameData.materials[reward.rewardItem].addCount(reward.quantity);
                    GameData.messageQueue.addElement(new LineText("Nhận mục" + GameData.materials[reward.rewardItem].name + " x " + reward.quantity));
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
