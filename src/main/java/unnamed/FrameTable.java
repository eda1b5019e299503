package unnamed;

/**
 * Base animation index of each attack combo step (the direction is added to it).
 */
public interface FrameTable {
    int[] frames = {8, 26, 30, 34};
}
