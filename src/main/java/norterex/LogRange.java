package norterex;

import org.jetbrains.annotations.Nullable;

/** The part of a path's history to walk: from start (else the roots), without end and its ancestors, at most limit commits (0: all). */
public final class LogRange {
    @Nullable
    public final CommitId start;
    @Nullable
    public final CommitId end;
    public final int limit;

    public LogRange(@Nullable CommitId start, @Nullable CommitId end, int limit) {
        this.start = start;
        this.end = end;
        this.limit = limit;
    }
}
