package norterex;

/** What RepositoryRoot keeps of the index. */
public record IndexInfo(boolean unmerged) {
    /** Whether a path has conflict stages. */
    public boolean isUnmerged() {
        return unmerged;
    }
}
