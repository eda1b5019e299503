package unnamed;

public interface TriggerNames {
    String[] TRIGGER_NAMES = { "input", "dead", "choice" }; // not initTriggerNames(): MicroEmulator's class rewriter breaks calls to interface statics
    
    static String[] initTriggerNames() {
        String[] displayNames = { "Đầu vào", "Cái chết giá trị", "Tùy chọn" };
        return new String[] { "input", "dead", "choice" };
    }
}
