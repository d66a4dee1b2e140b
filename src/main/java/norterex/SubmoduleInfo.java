package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The submodules of a working tree and their status. */
public final class SubmoduleInfo {
    private static final Logger LOG = LogFactory.getLogger("norterex.status");

    @NotNull
    private final WorkingTreeStatus status;

    private SubmoduleInfo(@NotNull WorkingTreeStatus status) {
        this.status = status;
    }

    /** Null without submodules, for a model without working tree (bare), or when the status cannot be read. */
    @Nullable
    public static SubmoduleInfo load(@NotNull GitRepository repo, @NotNull RepositoryModel model) {
        if (model.getGitDir() == null) {
            return null;
        }
        try {
            final LocalTree tree = LocalTree.load(repo.getRepository());
            return tree.hasGitlinks() ? new SubmoduleInfo(WorkingTreeStatus.create(repo, tree,
                    SubmoduleStatuses.load(repo.getRepository()), false)) : null;
        }
        catch (RepositoryException e) {
            LOG.warn("Submodule status of " + repo.getDirectory() + " not read: " + e.getMessage());
            return null;
        }
    }

    @NotNull
    WorkingTreeStatus getStatus() {
        return status;
    }
}
