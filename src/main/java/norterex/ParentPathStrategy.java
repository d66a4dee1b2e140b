package norterex;

import org.jetbrains.annotations.NotNull;

/** A folder counts as held when a path below it is. */
public final class ParentPathStrategy implements PathStrategy {
    @Override
    public boolean matches(@NotNull RepoPath held, @NotNull RepoPath path) {
        return held.relativeTo(path) != null;
    }
}
