package unnamed;

public interface StatKeys {
	public static final String statKeys[] = { "curMapNo", "money", "lv", "exp" }; // not initStatKeys(): MicroEmulator's class rewriter breaks calls to interface statics
	
	public static String[] initStatKeys() {
		String[] labels = new String[] {
			"Không có bản đồ hiện tại",
			"Tiền",
			"Cấp",
			"Kinh nghiệm"
		};
		
		return new String[] {
			"curMapNo",
			"money",
			"lv",
			"exp"
		};
	}
}
