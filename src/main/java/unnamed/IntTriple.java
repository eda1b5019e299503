package unnamed;

/**
 * chúng ta thường sử dụng int mảng
 */
public final class IntTriple {
    public int first;
    public int second;
    public int third;
}
