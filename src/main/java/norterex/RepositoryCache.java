package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Details of repositories by their directory, shown in the repository list; see RepositoryDetailsCache. */
public interface RepositoryCache {
    @Nullable
    RepositoryDetails getDetails(@NotNull File dir, boolean createIfNotPresent);

    /** Whether a task counted with updateTaskCount still runs for dir. */
    boolean isBusy(@NotNull File dir);

    /** The counts against the upstream of branch, computed while branch was checked out. */
    void setAheadBehind(@NotNull File dir, int ahead, int behind, @Nullable String branch);

    void updateBranch(@NotNull File dir, boolean localModifications, @NotNull String branch, boolean bare);

    void setIncomingRemoteCommits(@NotNull File dir, boolean incomingRemoteCommits);

    void updateTaskCount(@NotNull File dir, boolean increment);

    void setMarked(@NotNull File dir, boolean marked);

    void markFetched(@NotNull File dir);

    void markChecked(@NotNull File dir);

    void markAccessed(@NotNull File dir);

    void addListener(@NotNull CacheListener listener);

    void removeListener(@NotNull CacheListener listener);
}
