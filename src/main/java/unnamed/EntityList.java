/*
 * Singly linked list of sprites chained through Sprite.next, using each sprite's width field as an
 * id for lookups and duplicate checks.
 */
package unnamed;

public final class EntityList {
    public Sprite head;
    public int size;
    
    public final void add(final Sprite sprite) {
        if (this.head == null) {
            this.head = sprite;
        }
        else {
            // A sprite whose id is already listed is skipped. Ids -1 and -2 may repeat, and a
            // sprite added to an empty list is not checked.
            if (sprite.width != -1 && sprite.width != -2 && this.findById(sprite.width) != null) {
                return;
            }
            Sprite tail;
            for (tail = this.head; tail.next != null; tail = tail.next) {}
            tail.next = sprite;
        }
        sprite.next = null; // a sprite added again (chests, players) must not bring its old list along
        ++this.size;
    }
    
    public final Sprite findById(int id) {
        for (Sprite sprite = this.head; sprite != null; sprite = sprite.next) {
            if (sprite.width == id) {
                return sprite;
            }
        }
        return null;
    }
    
    public final void clear() {
        if (this.head == null) {
            return;
        }
        // Only the head's link is cut, and size drops to 0 at once.
        this.head.next = null;
        this.head = null;
        this.size = 0;
    }
}
