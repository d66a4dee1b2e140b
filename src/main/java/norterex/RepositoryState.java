package norterex;

/** The operation in progress in a repository. */
public enum RepositoryState implements MergeState {
    NONE,
    MERGING,
    REBASING,
    CHERRY_PICKING,
    REVERTING,
    BISECTING
}
