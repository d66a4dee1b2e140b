package norterex;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitInfoFactory {
    private CommitInfoFactory() {
    }

    /** Details of a parsed commit; the worktree state adds nothing to them yet. */
    @NotNull
    public static CommitDetails create(@NotNull RevCommit commit, @Nullable WorktreeState cache) {
        return new ParsedCommitDetails(commit, null, null, null);
    }
}
