package norterex;

/**
 * A changed file of a selection. Its status is a StagedStatusType, UnmergedStatusType or
 * SpecialStatusType, or the StatusFiles kind of a change that is not staged.
 */
public record NodeEntry(RepositoryRoot repo, FilePath path, Enum<?> status) implements NodeFile {
    public static NodeEntry of(RepositoryRoot root, StatusFiles.Entry entry) {
        final Enum<?> status = switch (entry.kind()) {
            case ADDED -> StagedStatusType.ADDED;
            case CHANGED -> StagedStatusType.MODIFIED;
            case REMOVED -> StagedStatusType.REMOVED;
            case CONFLICTING -> UnmergedStatusType.BOTH_MODIFIED;
            default -> entry.kind();
        };
        return new NodeEntry(root, FilePath.of(entry.path()), status);
    }

    @Override
    public CommitTarget getTarget() {
        return new RepoTarget(repo, path);
    }

    @Override
    public RepositoryRoot getRepo() {
        return repo;
    }
}
