package norterex;

import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/** Tells a repository URL from a local path. */
public final class RepositoryUrls {
    // "scheme://..." or the scp-like "user@host:path"; a Windows drive ("C:\") is neither.
    private static final Pattern URL = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]*://.+|[^@/\\\\\\s]+@[^@/\\\\:\\s]+:.*");

    private RepositoryUrls() {
    }

    public static boolean isUrl(@Nullable String text) {
        return text != null && URL.matcher(text).matches();
    }
}
