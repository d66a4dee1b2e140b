/*
 * Runs JGit's submodule status once, inside load, and keeps the result as a map from parsed
 * repository path to a SubmoduleStatus. Each JGit status type is mapped to one SubmoduleState. Any
 * JGit failure becomes a RepositoryException, so load either returns the whole result or throws.
 * Callers can then list the paths or look up one path.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The status of each submodule registered in the index. */
public final class SubmoduleStatuses {
    private final Map<RepoPath, SubmoduleStatus> statuses;

    private SubmoduleStatuses(Map<RepoPath, SubmoduleStatus> statuses) {
        this.statuses = statuses;
    }

    @NotNull
    public static SubmoduleStatuses load(@NotNull Repository repo) {
        final Map<RepoPath, SubmoduleStatus> statuses = new HashMap<>();
        try {
            // Each path string from JGit is parsed into a RepoPath key, so lookups must use the
            // same parsed form.
            Git.wrap(repo).submoduleStatus().call().forEach((path, status) -> statuses.put(RepoPath.parse(path),
                    new SubmoduleStatus(switch (status.getType()) {
                        case INITIALIZED -> SubmoduleState.OK;
                        // A checked-out revision other than the recorded one counts as SWITCHED,
                        // unless JGit reports no head id, which gives NO_HEAD.
                        case REV_CHECKED_OUT -> status.getHeadId() == null ? SubmoduleState.NO_HEAD : SubmoduleState.SWITCHED;
                        case UNINITIALIZED -> SubmoduleState.NOT_INITIALIZED;
                        case MISSING -> SubmoduleState.UNKNOWN;
                    })));
        }
        catch (GitAPIException | JGitInternalException e) {
            // Both checked and unchecked JGit errors are rethrown as one repository error that
            // keeps the original cause.
            throw new RepositoryException("Submodule status failed: " + e.getMessage(), e);
        }
        return new SubmoduleStatuses(statuses);
    }

    @NotNull
    public Set<RepoPath> getPaths() {
        // Returns the map's own key set, in HashMap order, which is unspecified.
        return statuses.keySet();
    }

    @Nullable
    public SubmoduleStatus getStatus(@NotNull RepoPath path) {
        // Null for any path that was not in JGit's status result.
        return statuses.get(path);
    }
}
