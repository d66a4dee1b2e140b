package norterex;

import org.jetbrains.annotations.Nullable;

/** The commit message used for SVN commits made without one (svn.defaultCommitMessage). */
public final class SvnCommitDefaults {
    @Nullable
    private static volatile String message;


    public static void setMessage(@Nullable String defaultMessage) {
        message = defaultMessage;
    }
}
