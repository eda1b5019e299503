/*
 * Enemy subtype placed in faction 2 that shows an empty title and reports 0 for every stat index.
 */
package unnamed;

public final class DefaultNpc extends Enemy {
    
    public DefaultNpc(final Sprite sprite, final Pathfinder pathfinder, final ItemTemplate itemTemplate) {
        super(sprite, pathfinder, itemTemplate);
        faction = 2;
    }
    
    public final String getTitle() {
        return "";
    }
    
    public final int getStat(int index) {
        return 0;
    }
}
