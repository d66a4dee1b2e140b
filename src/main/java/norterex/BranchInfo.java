package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A local branch, its commit, and the remote-tracking branch it follows with that one's commit. */
public record BranchInfo(@NotNull BranchRef branch, @NotNull CommitId commit, @Nullable BranchRef upstream,
                         @Nullable CommitId upstreamCommit) implements RepositoryEntry {
    @NotNull
    public BranchRef getBranch() {
        return branch;
    }

    /** True when the branch and its upstream point to different commits. */
    @Override
    public boolean isDirty() {
        return upstreamCommit != null && !Objects.equals(commit, upstreamCommit);
    }
}
