package norterex;

import org.eclipse.jgit.lib.BranchConfig;
import org.jetbrains.annotations.Nullable;

public final class BranchStateFactory {
    private BranchStateFactory() {
    }

    /** Null without a current branch or when it follows no remote branch. */
    @Nullable
    public static BranchState create(@Nullable BranchConfig config) {
        final String tracking = config != null ? config.getRemoteTrackingBranch() : null;
        return tracking != null ? new BranchState(tracking) : null;
    }
}
