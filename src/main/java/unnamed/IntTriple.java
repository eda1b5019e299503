package unnamed;

/**
 * chúng ta thường sử dụng int mảng
 */
public final class IntTriple {
    public int itemIndex;
    public int itemCategory;
    public int dropChance;
}
