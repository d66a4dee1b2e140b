/*
 * Presents one Commit, together with the RepositoryRoot it came from, as a LogEntry by passing
 * each getter through to that commit. The constructor rejects a commit that has no id or no
 * author. The id, author name, author date and author getters wrap their results in
 * Preconditions.checkNotNull, so a missing value fails there instead of reaching callers.
 */
package norterex;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitEntry implements LogEntry {
    private final Commit commit;
    private final RepositoryRoot repo;

    public CommitEntry(
        Commit commit,
        RepositoryRoot repo
    ) {
        // Both checks run before any field is set, so a commit missing either value never becomes
        // an entry.
        Preconditions.checkNotNull(commit.getId());
        Preconditions.checkState(commit.getAuthor() != null);
        this.commit = commit;
        this.repo = repo;
    }

    @Override
    public Pair getNames() {
        return new Pair< >(commit.getFullName(), commit.getShortName());
    }

    @Override
    public CommitId getCommitId() {
        return Preconditions.checkNotNull(commit.getId());
    }

    @Override
    public String getAuthorName() {
        return Preconditions.checkNotNull(commit.getAuthorName());
    }

    @Override
    public Date getAuthorDate() {
        return Preconditions.checkNotNull(commit.getAuthorDate());
    }

    @Override
    public boolean isDetached() {
        return commit.isDetached();
    }

    @Override
    public boolean isPending() {
        // A null pending state counts as not pending.
        return commit.getPendingState() == PendingState.PENDING;
    }

    @Override
    public boolean isOnlyChildOf(LogItem entry) {
        List<Commit> parents = this.commit.getParents();

        // The argument must be a CommitEntry or the cast fails, and the parent is matched by
        // reference, so an equal but separate Commit object does not count.
        return parents.size() == 1 && parents.get(0) == ((CommitEntry) entry).commit;
    }

    @Override
    public String toString() {
        return commit.toString();
    }

    @NotNull
    @Override
    public RepositoryRoot getRepositoryRoot() {
        return repo;
    }

    @Nullable
    @Override
    public String getAuthorEmail() {
        return commit.getAuthorEmail();
    }

    @Nullable
    @Override
    public CommitSource getSource() {
        return this.commit.getSource();
    }

    @Nullable
    public String getPendingStateName() {
        PendingState pendingState = this.commit.getPendingState();

        return pendingState != null ? pendingState.getName() : null;
    }

    @NotNull
    public PersonInfo getAuthor() {
        return Preconditions.checkNotNull(this.commit.getAuthor());
    }
}
