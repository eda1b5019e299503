package unnamed;

/**
 * One SMS order as read from the billing profile (filled by PaymentManager.applyOrder).
 */
public final class OrderInfo {
    public String brandName;
    public String company;
    public String notice;
    public String primaryCode;
    public String secondaryCode;
    public int price;
}
