package norterex;

import org.jetbrains.annotations.Nullable;

public final class UpstreamResolver {
    private UpstreamResolver() {
    }

    /** The remote-tracking branch the current branch follows, if it has one. */
    @Nullable
    public static GitRef resolve(@Nullable GitRef current, CommitNet net, @Nullable RefQueue queue) {
        return current != null ? net.getUpstream(current) : null;
    }
}
