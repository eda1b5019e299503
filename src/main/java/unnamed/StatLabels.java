package unnamed;

public interface StatLabels {
	public static final String labels[] = new String[] {
		"Cấp",
		"HP Giới hạn",
		"MP Giới hạn",
		"Tấn công thường",
		"Chấn đán phi phong",
		"Vật lý",
		"Sức mạnh",
		"Khai thiên ngoa",
		"Độ bền",
		"Dame xác suất ‰",
		"Tăng cuờng Dame",
		"Phòng ngự",
		"Kháng độc",
		"Chính xác ‰",
		"Phản đòn‰",
		"Tốc độ xuất chiêu"
	};
}
