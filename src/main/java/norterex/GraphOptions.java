package norterex;

/** Options of the commit graph: whether builds report detailed progress (not yet). */
public final class GraphOptions {
    public static GraphOptions create() {
        return new GraphOptions();
    }

    public boolean isDetailed() {
        return false;
    }
}
