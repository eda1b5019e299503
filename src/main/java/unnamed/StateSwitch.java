package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Điều chỉnh Trạng thái
 */
public final class StateSwitch extends Record {
	private int screenFlashColor;
    private boolean hasFlash;
    private boolean hasShake;

    /**
     * đọc vào luồng  - từ hữu ích Bộ dữ liệu
     */
    public final void readFrom(DataInputStream in) throws IOException {
        super.readFrom(in);
        this.screenFlashColor = in.readInt();
        this.hasFlash = in.readBoolean();
        this.hasShake = in.readBoolean();
    }

    /**
     * Dùng chuyển đổi
     */
    public final void apply() {
        if (this.hasFlash) {
            GameScreen.flashFrames = 4;
            GameScreen.flashColor = this.screenFlashColor;
        }

        if (this.hasShake) {
            GameScreen.shakeFrames = 4;
        }
    }
}
