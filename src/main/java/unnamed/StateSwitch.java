package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Điều chỉnh Trạng thái
 */
public final class StateSwitch extends Record {
	private int value;
    private boolean hasValue;
    private boolean hasSpecial;

    /**
     * đọc vào luồng  - từ hữu ích Bộ dữ liệu
     */
    public final void readFrom(DataInputStream in) throws IOException {
        super.readFrom(in);
        this.value = in.readInt();
        this.hasValue = in.readBoolean();
        this.hasSpecial = in.readBoolean();
    }

    /**
     * Dùng chuyển đổi
     */
    public final void apply() {
        if (this.hasValue) {
            GameScreen.flashFrames = 4;
            GameScreen.flashColor = this.value;
        }

        if (this.hasSpecial) {
            GameScreen.shakeFrames = 4;
        }
    }
}
