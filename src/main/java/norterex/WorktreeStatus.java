package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The state of a linked worktree the Log shows: the commits it is merging. */
public record WorktreeStatus(@NotNull List<CommitId> mergeHeads) {
    @NotNull
    public static WorktreeStatus load(@NotNull LinkedWorktree worktree, @NotNull RepositoryServices services,
                                      @NotNull RefStore refs, @NotNull GitRepository repo) {
        return new WorktreeStatus(repo.readMergeHeads(false));
    }
}
