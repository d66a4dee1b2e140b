package norterex;

import org.jetbrains.annotations.NotNull;

/** A submodule entry (gitlink) of a tree. */
public record GitlinkEntry(@NotNull RepoPath path) {
    @NotNull
    public RepoPath getPath() {
        return path;
    }
}
