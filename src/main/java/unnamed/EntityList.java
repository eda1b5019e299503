package unnamed;

public final class EntityList {
    public Sprite head;
    public int size;
    
    public final void add(final Sprite sprite) {
        if (this.head == null) {
            this.head = sprite;
        }
        else {
            if (sprite.id != -1 && sprite.id != -2 && this.findById(sprite.id) != null) {
                return;
            }
            final EntityList list = this;
            Sprite tail;
            for (tail = this.head; tail.next != null; tail = tail.next) {}
            tail.next = sprite;
        }
        ++this.size;
    }
    
    public final Sprite findById(final int n) {
        for (Sprite head = this.head; head != null; head = head.next) {
            if (head.id == n) {
                return head;
            }
        }
        return null;
    }
    
    public final void clear() {
        if (this.head == null) {
            return;
        }
        this.head.next = null;
        this.head = null;
        this.size = 0;
    }
}
