package norterex;

import org.jetbrains.annotations.Nullable;

/** The upstream a local branch tracks (a local branch when its remote is "."). */
public record TrackingInfo(@Nullable RefSpec upstream) {
    @Nullable
    public RefSpec getUpstream() {
        return upstream;
    }
}
