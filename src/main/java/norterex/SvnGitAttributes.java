package norterex;

/**
 * Files above this size (bytes) are not scanned when .gitattributes are derived from SVN
 * properties; kept for the SVN clone code.
 */
public final class SvnGitAttributes {
    private static volatile int sizeThreshold = 131072;


    public static void setSizeThreshold(int bytes) {
        sizeThreshold = bytes;
    }
}
