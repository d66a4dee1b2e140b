package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The merge in progress: the commits in MERGE_HEAD. */
public record MergeInfo(@NotNull List<CommitId> mergeHeads) {
    /** Null when no merge is in progress. */
    @Nullable
    public static MergeInfo load(@NotNull GitRepository repo) {
        return repo.isMerging() ? new MergeInfo(repo.readMergeHeads(false)) : null;
    }
}
