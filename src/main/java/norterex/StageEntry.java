package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A path with changes not staged; ignore is the submodule's "ignore" setting, if any. */
public record StageEntry(@NotNull RepoPath path, @Nullable String ignore, boolean unstaged, boolean untracked) {
    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @Nullable
    public String getIgnore() {
        return ignore;
    }

    public boolean isUnstaged() {
        return unstaged;
    }

    public boolean isUntracked() {
        return untracked;
    }
}
