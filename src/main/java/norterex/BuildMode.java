package norterex;

/**
 * Release or development build.
 */
public final class BuildMode {
    /**
     * Whether JGit may not start processes to read their output; set by {@link #init()}:
     * development builds forbid it, so that such hidden process starts show up.
     */
    public static boolean disallowReadPipe;

    private BuildMode() {
    }

    /** Works before {@link #init()}: it only needs the build's version. */
    public static boolean isRelease() {
        return !VersionInfo.getInstance().isDebug();
    }

    public static void init() {
        disallowReadPipe = !isRelease();
    }
}
