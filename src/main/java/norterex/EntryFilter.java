package norterex;

import org.jetbrains.annotations.NotNull;

/** Which paths of a tree comparison count. */
public interface EntryFilter {
    EntryFilter ALL = path -> true;

    boolean accepts(@NotNull RepoPath path);
}
