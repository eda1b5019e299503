/*
 * Holds one menu row: index, label and hint, plus public icon data, quest rewards and quest state;
 * toString returns the label.
 */
package unnamed;

public final class MenuEntry {

    public int index;
    public String label;
    public String hint;
    public MonsterSkillSet iconData;
    public QuestRewards questRewards;
    public int questState;

    public MenuEntry(int id, int idx, String label, String hint) {
        this.index = idx;
        this.label = label;
        this.hint = hint;
    }

    public final String toString() {
        return label;
    }
}
