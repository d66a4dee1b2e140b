package norterex;

import org.jetbrains.annotations.NotNull;

/** When a path counts as held by a PathSet that holds another one. */
public interface PathStrategy {
    PathStrategy DEFAULT = RepoPath::equals;

    boolean matches(@NotNull RepoPath held, @NotNull RepoPath path);
}
