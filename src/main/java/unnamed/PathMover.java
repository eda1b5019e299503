package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Component that interpolates a position along a straight segment (start to end) over the time span
 * stored in its position. Progress interpolates linearly between endpoints.
 */
public final class PathMover extends Component {
    private Bounds segment = new Bounds();

    /**
     * Computes a Cell along the segment at the given elapsed time, interpolated between the segment endpoints by the elapsed time.
     *
     * @param elapsed the time at which the position should be interpolated
     * @return a new Cell representing the position along the segment at the specified elapsed time
     */
    public final Cell cellAt(int elapsed) {
        int dx = this.segment.max.x - this.segment.min.x;
        int dy = this.segment.max.y - this.segment.min.y;
        int duration = this.position.y - this.position.x;
        int t = elapsed - this.position.x;
        Cell result = new Cell(
                this.segment.min.x + dx * t / duration,
                this.segment.min.y + dy * t / duration
        );
        return result;
    }

    public final void readFrom(DataInputStream stream, Context context) throws IOException {
        super.readFrom(stream, context);
        this.segment.load(stream);
    }
}
