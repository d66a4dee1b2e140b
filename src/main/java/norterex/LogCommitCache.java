package norterex;

/** The CommitCache of a Log window's build. */
public final class LogCommitCache extends CommitCache {
    LogCommitCache(LogState state, FilePath file, boolean onlyHead, CommitId anchor) {
        super(state, file, onlyHead, anchor);
    }
}
