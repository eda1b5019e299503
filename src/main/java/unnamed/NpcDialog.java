package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A line of dialogue in a cut-scene: shown like script command 9 (event), the scene holds until FIRE closes it.
 */
public final class NpcDialog extends Record {
    private int speaker;
    private int face;
    private String text;

    public NpcDialog() {
    }

    public final void readFrom(DataInputStream in) throws IOException {
        super.readFrom(in);
        this.speaker = in.readByte();
        this.face = in.readByte();
        this.text = in.readUTF();
    }

    public final void apply() {
        GameLoader.showSpeech(null, this.speaker, this.face,
                new StringBuffer().append("D").append(GameData.npcs[this.speaker].name).append("：").append(this.text).toString());
    }
}
