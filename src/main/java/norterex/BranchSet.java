/*
 * Snapshot of a repository's branch refs mapped to their commit ids, plus the branch HEAD points
 * to. load reads the refs once through JGit; resolve and getCurrentBranch then answer from that
 * map without touching the repository again. A shared empty instance stands for no branches and a
 * detached HEAD.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The branches of a repository with their commits, and the branch HEAD points to. */
public final class BranchSet {
    /**
     * Shared by every empty() call: no branches and no current branch.
     */
    private static final BranchSet EMPTY = new BranchSet(Collections.emptyMap(), null);

    private final Map<BranchRef, CommitId> branches;
    @Nullable
    private final BranchRef currentBranch;

    private BranchSet(Map<BranchRef, CommitId> branches, @Nullable BranchRef currentBranch) {
        this.branches = branches;
        this.currentBranch = currentBranch;
    }

    @NotNull
    public static BranchSet empty() {
        return EMPTY;
    }

    /** The local branches, and the remote-tracking ones too if asked. */
    @NotNull
    public static BranchSet load(@NotNull Repository repo, boolean includeRemotes) {
        try {
            final Map<BranchRef, CommitId> branches = new HashMap<>();
            // Without remotes only refs/heads/ is read, so remote-tracking branches then resolve
            // to null.
            final String[] prefixes = includeRemotes ? new String[]{Constants.R_HEADS, Constants.R_REMOTES}
                                                     : new String[]{Constants.R_HEADS};
            for (Ref ref : repo.getRefDatabase().getRefsByPrefix(prefixes)) {
                if (!ref.isSymbolic() && ref.getObjectId() != null) {   // e.g. refs/remotes/origin/HEAD
                    // Keys hold full ref names such as refs/heads/main, so a lookup needs a
                    // BranchRef with the full name.
                    branches.put(new BranchRef(ref.getName()), ObjectIds.toCommitId(ref.getObjectId()));
                }
            }
            // An unborn branch is current too, though it has no commit yet.
            final Ref head = repo.exactRef(Constants.HEAD);
            // Current only when HEAD is symbolic and targets refs/heads/; a detached HEAD, or one
            // pointing elsewhere, gives null.
            final BranchRef current = head != null && head.isSymbolic()
                                      && head.getTarget().getName().startsWith(Constants.R_HEADS)
                                      ? new BranchRef(head.getTarget().getName()) : null;
            return new BranchSet(branches, current);
        }
        catch (IOException e) {
            // The IOException is wrapped in the unchecked RepositoryException.
            throw new RepositoryException(e);
        }
    }

    @Nullable
    public CommitId resolve(@NotNull BranchRef ref) {
        // Null for a branch not loaded, such as a remote-tracking one when remotes were skipped,
        // or an unborn current branch.
        return branches.get(ref);
    }

    /** Null when HEAD is detached. */
    @Nullable
    public BranchRef getCurrentBranch() {
        return currentBranch;
    }
}
