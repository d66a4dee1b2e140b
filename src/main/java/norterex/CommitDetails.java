package norterex;

/** The loaded data of a commit. */
public abstract class CommitDetails implements CommitInfo {
}
