/*
 * Turns a list of commits into CommitEntry items and picks one entry to expose as selected.
 * Commits with no pending state are skipped. The branch name is fixed at construction from the
 * first entry whose pending state has a name. The items are handed out through a read-only view.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitList implements LogItemList {
    /**
     * Shared instance with no entries, no selection and a null branch name.
     */
    public static final CommitList EMPTY = new CommitList(
        Collections.emptyList(), null
    );

    private final List<CommitEntry> entries;
    @Nullable
    private final CommitEntry selected;
    private final String branchName;

    public static CommitList create(
        @NotNull List<Commit> commits,
        @Nullable Commit uncommitted,
        @NotNull RepositoryRoot repo
    ) {
        List<CommitEntry> entries = new ArrayList<>();
        boolean hasNonFileRef = false;
        CommitEntry selected = null;

        for (Commit commit : commits) {
            // Worked out before the skip below, so a skipped commit with a ref object still sets
            // the flag.
            hasNonFileRef |= commit.getRefObject() != null;
            if (commit.getPendingState() == null) {
                continue;
            }
            CommitEntry entry = new CommitEntry(commit, repo);
            entries.add(entry);
            // If several commits are detached, the last one wins.
            if (commit.isDetached()) {
                selected = entry;
            }
        }

        CommitEntry uncommittedEntry = null;
        // A selection exists only when some commit had a ref object; a detached entry then takes
        // precedence, and the uncommitted commit is used only if it has a pending state. Example:
        // A (ref, pending) and B (pending, detached) give entries [A, B] with B selected.
        if (hasNonFileRef) {
            if (selected != null) {
                uncommittedEntry = selected;
            } else {
                if (uncommitted != null && uncommitted.getPendingState() != null) {
                    uncommittedEntry = new CommitEntry(uncommitted, repo);
                }
            }
        }
        return new CommitList(entries, uncommittedEntry);
    }

    private CommitList(List<CommitEntry> entries, @Nullable CommitEntry selected) {
        // The list is stored as passed, not copied.
        this.entries = entries;
        this.selected = selected;
        String name = null;
        for (CommitEntry commit : entries) {
            // Later entries cannot replace a name once one is found.
            if (name == null) {
                name = commit.getPendingStateName();
            }
        }
        this.branchName = name;
    }

    public CommitEntry getSingle() {
        // Null for zero entries or for more than one.
        return entries.size() == 1 ? entries.get(0) : null;
    }

    @NotNull
    @Override
    public List<? extends LogItem> getItems() {
        return Collections.unmodifiableList(entries);
    }

    @Override
    @Nullable
    public String getBranchName() {
        return this.branchName;
    }

    @Nullable
    public CommitEntry getSelected() {
        return selected;
    }

    @Override
    public LogItem getSingleItem() {
        return getSingle();
    }
}
