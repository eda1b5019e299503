package unnamed;

public interface StatKeys {
	public static final String statKeys[] = initStatKeys();
	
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
