package unnamed;

import java.io.DataInputStream;

/**
 * One animation of a SpriteSheet: its frames (sheet layers) and each frame's duration in ms.
 * Layout: short n; n x { short layerIndex; short durationMs }.
 */
public final class AnimPart {
    protected TileLayer[] frames;
    protected int[] durations;

    protected final void load(int index, DataInputStream stream, SpriteSheet sheet) {
        try {
            short count = stream.readShort();
            frames = new TileLayer[count];
            durations = new int[count];

            for (int i = 0; i < count; ++i) {
                frames[i] = sheet.layers[stream.readShort()];
                durations[i] = stream.readShort();
            }
        } catch (Exception ex) {
        }
    }
}
