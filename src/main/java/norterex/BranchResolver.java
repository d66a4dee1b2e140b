package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BranchResolver {
    /** The commit the branch points to, or null if it does not exist. */
    @Nullable
    CommitId findRef(@NotNull BranchRef ref);

    @Nullable
    BranchRef getCurrentBranch();
}
