package unnamed;

public interface TriggerNames {
    String[] TRIGGER_NAMES = initTriggerNames();
    
    static String[] initTriggerNames() {
        String[] displayNames = { "Đầu vào", "Cái chết giá trị", "Tùy chọn" };
        return new String[] { "input", "dead", "choice" };
    }
}
