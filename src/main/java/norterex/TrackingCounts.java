package norterex;

import org.jetbrains.annotations.Nullable;

/** How far a branch is ahead of and behind its upstream. */
public record TrackingCounts(@Nullable Integer ahead, @Nullable Integer behind) {
    @Nullable
    public Integer getAhead() {
        return ahead;
    }

    @Nullable
    public Integer getBehind() {
        return behind;
    }
}
