package norterex;

/** The name the commit code uses for RepositoryState, which is one. */
public interface MergeState {
    RepositoryState MERGING = RepositoryState.MERGING;
    RepositoryState REBASING = RepositoryState.REBASING;
    RepositoryState CHERRY_PICKING = RepositoryState.CHERRY_PICKING;
    RepositoryState REVERTING = RepositoryState.REVERTING;

    /** E.g. "merging", "cherry-picking". */
    String getDisplayName();
}
