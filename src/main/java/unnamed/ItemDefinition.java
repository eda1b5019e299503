/*
 * Plain mutable holder for an item's text, three asset paths and integer cost.
 */
package unnamed;

public final class ItemDefinition {

    public String title;
    public String description;
    public String iconPath;
    public String imagePath;
    public String soundPath;
    public int cost;

    public ItemDefinition() {
    }
}
