package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.util.Version;

/** The User-Agent of SVNKit's HTTP requests. */
public final class SvnUserAgent {
    public static void set(@NotNull String userAgent) {
        Version.setUserAgent(userAgent);
    }
}
