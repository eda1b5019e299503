/*
 * Exposes a static version string, assigned a fixed value at class load.
 */
package unnamed;

public final class BuildInfo {

    public static String version;

    static {
        int[] widths = new int[]{2, 2, 2, 4, 2, 2, 2};
        BuildInfo.version = "900";
    }
}
