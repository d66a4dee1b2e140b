package norterex;

import org.jetbrains.annotations.Nullable;

/** What the repository list shows for one repository; times are milliseconds, 0 for never. */
public interface RepositoryDetails {
    int getAhead();

    int getBehind();

    boolean hasLocalModifications();

    boolean hasIncomingRemoteCommits();

    @Nullable
    String getBranch();

    boolean isBare();

    long getLastFetched();

    long getLastChecked();

    long getLastAccess();

    boolean isMarked();
}
