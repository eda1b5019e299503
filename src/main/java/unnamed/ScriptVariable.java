/*
 * Named script variable. Names matching entries 1 and 3 of StatKeys.statKeys are bound to
 * GameData.gold and the player's experience, which are read live and written through, while any
 * other name uses the stored value.
 */
package unnamed;

public final class ScriptVariable implements IntSetter {
    public String name;
    private int value;
    
    public ScriptVariable(final String name, final int value) {
        this.name = name;
        this.value = value;
    }
    
    public final int getValue() {
        for (int i = 0; i < StatKeys.statKeys.length; ++i) {
            if (this.name.equals(StatKeys.statKeys[i])) {
                switch (i) {
                    case 1: {
                        return GameData.gold;
                    }
                    case 3: {
                        return GameData.player.experience;
                    }
                }
            }
        }
        return this.value;
    }
    
    /**
     * The stored value is updated for every name, so toString shows the last value set, which for
     * bound names may differ from the live one.
     */
    public final void set(final int value) {
        this.value = value;
        for (int i = 0; i < StatKeys.statKeys.length; ++i) {
            if (this.name.equals(StatKeys.statKeys[i])) {
                switch (i) {
                    case 1: {
                        GameData.gold = value;
                        break;
                    }
                    case 3: {
                        GameData.player.setExperience(value);
                        break;
                    }
                }
            }
        }
    }
    
    public final String toString() {
        return String.valueOf(this.name) + " " + this.value;
    }
}
