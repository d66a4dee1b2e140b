package norterex;

import org.jetbrains.annotations.NotNull;

/** Opens web pages and files in the system's program for them (browser, editor). */
public final class UrlOpener {
    private static volatile ExecutorUrlHandler handler;

    private UrlOpener() {
    }

    public static void setHandler(@NotNull ExecutorUrlHandler urlHandler) {
        handler = urlHandler;
    }

    /** Returns at once; a URL that no program takes is logged. */
    public static void open(@NotNull String url) {
        final ExecutorUrlHandler current = handler;
        if (current == null) {
            LogChannels.get("norterex.system").warn("No URL handler yet for " + url);
            return;
        }
        current.open(url);
    }
}
