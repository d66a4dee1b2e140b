package norterex;

import org.jetbrains.annotations.NotNull;

/** A commit a path walk starts from, and the path ("" for the whole tree). */
public record WalkRoot(@NotNull CommitId id, @NotNull FilePath path) {
}
