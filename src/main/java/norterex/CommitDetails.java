package norterex;

import java.util.List;

/** The loaded data of a commit. */
public abstract class CommitDetails implements CommitInfo {
    public abstract String getShortName();

    public abstract String getFullName();

    public abstract PersonInfo getAuthor();

    public abstract PersonInfo getCommitter();

    public abstract String getMessage();

    /** The trailer lines of the message (Signed-off-by: ...). */
    public abstract List<?> getEntries();
}
