package norterex;

/** The operation in progress in a repository. */
public enum RepositoryState implements MergeState {
    NONE,
    MERGING,
    REBASING,
    CHERRY_PICKING,
    REVERTING,
    BISECTING;

    @Override
    public String getDisplayName() {
        return name().toLowerCase(java.util.Locale.ROOT).replace('_', '-');
    }
}
