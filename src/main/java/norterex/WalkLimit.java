package norterex;

/** Ends a log walk at a commit. */
public interface WalkLimit {
    boolean isLimitReached(CommitId id, long commitTime);
}
