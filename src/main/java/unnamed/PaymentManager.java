package unnamed;

import java.util.Random;

/**
 * công cụ Thanh toán viện
 */
public final class PaymentManager {
    private static PaymentManager instance = null;
    public static int remaining = 0;
    public static int sequence = 0;
    public static int limit = 0;
    public static int phase = 0;
    public static String company = null;
    public static String brandName = null;
    public static String notice = null;
    public static String secondaryCode = null;
    public static String primaryCode = null;
    public static int vendorIndex;
    private static final String[] vendors = {"  ", "Pocket công nghệ mạng Công ty TNHH Bắc Kinh", " Công ty công nghệ TNHH Bắc Kinh", "Tin tức Tổng công ty, Trường Sa cọ"};

    static {
        new Random();
    }

    private PaymentManager() {
        instance = this;
    }

    public static PaymentManager getInstance() {
        if (instance == null) {
            return new PaymentManager();
        } else {
            return instance;
        }
    }

    private static void setPeriod(int period) {
        if (period <= 0) {
            throw new NumberFormatException("Thông điệp được gửi phải lớn hơn hoặc bằng 1");
        } else {
            limit = period;
            sequence = 0;
        }
    }

    private static int findVendorIndex(String text) {
        for (int i = 1; i < vendors.length; i++) {
            if (text.indexOf(vendors[i]) != -1) {
                return i;
            }
        }

        return 2;
    }

    public final boolean applyOrder(int cost) {
        String counter = "" + cost;
        String appid = "000";
        String transID = "01";
        String cpSubID = "000";
        String cpID = "000";

        if (cpID != null && cpSubID != null && cpID.length() == 3 && cpSubID.length() == 3
                && Validator.isNumeric(cpID) && Validator.isNumeric(cpSubID)) {
            if (transID != null && (transID.length() != 2 || !Validator.isNumeric(transID))) {
                throw new IllegalArgumentException("Không hợp lệ");
            }

            if (appid != null && (appid.length() != 3 || !Validator.isNumeric(appid))) {
                throw new IllegalArgumentException("ID mô hình không hợp lệ!");
            }

            if (counter != null && counter.length() <= 2 && Validator.isNumeric(counter)) {
                if (Integer.parseInt(counter) % 2 != 0) {
                    throw new IllegalArgumentException("Tỷ lệ thanh toán không hợp lệ!");
                }

                OrderInfo order = new OrderInfo();
                Integer.parseInt(counter);
                String[] value = Validator.parseFields(cpID, cpSubID, transID, appid);
                int price = Integer.parseInt(value[2]);

                order.brandName = value[0];

                order.company = value[1];

                order.price = price;

                order.notice = value[3];

                if (value[4].equals("true")) {
                    String[] codes = Validator.parseFieldsWith(cpID, cpSubID, transID, appid, counter);

                    order.primaryCode = codes[0];

                    order.secondaryCode = codes[1];
                }

                notice = order.notice;
                primaryCode = order.primaryCode;
                price = order.price;

                if (primaryCode == null) {
                    phase = 0;
                    setPeriod(cost / price);
                } else {
                    secondaryCode = order.secondaryCode;
                    phase = 1;
                    setPeriod(cost / price + 1);
                }

                brandName = order.brandName.trim();
                company = order.company.trim();
                remaining = price - 1;
                vendorIndex = findVendorIndex(notice);
                return true;
            }

            throw new IllegalArgumentException("Tỷ lệ thanh toán không hợp lệ!");
        }

        throw new IllegalArgumentException("Nhà cung cấp không hợp lệ");
    }


}
