package norterex;

import org.jetbrains.annotations.NotNull;

/** The remote-tracking branch the current branch follows, e.g. "refs/remotes/origin/main". */
public record BranchState(@NotNull String trackingBranch) {
}
