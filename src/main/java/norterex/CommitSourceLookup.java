package norterex;

/** Finds where the Log found a commit (RefSnapshot). */
public interface CommitSourceLookup {
    CommitSource lookup(CommitId id);
}
