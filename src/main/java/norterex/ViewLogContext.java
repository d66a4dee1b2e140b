/*
 * Adapts a Log window to LogContext and SelectionTarget. The selected rows are pushed in through
 * setSelection. The repository comes from the last select call when that is a RepositoryRoot, and
 * otherwise from the window's selected root.
 */
package norterex;

import java.util.Collection;
import java.util.List;

/** A Log window as a LogContext: its selected rows and the repository they are in. */
public final class ViewLogContext implements LogContext, SelectionTarget {
    private final GitLogView view;
    /**
     * Volatile, so readers on other threads see the newest list; it starts empty rather than null.
     */
    private volatile List<CommitNode> selection = List.of();
    private volatile RepositoryPath focused;

    public ViewLogContext(GitLogView view, ToolbarModel toolbar) {
        this.view = view;
    }

    void setSelection(List<CommitNode> selection) {
        this.selection = selection;
    }

    @Override
    public void select(RepositoryPath repository, HeadInfo head) {
        focused = repository;
    }

    @Override
    public RepositoryRoot getFocusedRoot() {
        return focused instanceof RepositoryRoot root ? root : view.getSelectedRoot();
    }

    @Override
    public Collection<RepositoryRoot> getRepositories() {
        // Yields at most one repository, the focused root, and an empty list when there is none.
        return getFocusedRoot() != null ? List.of(getFocusedRoot()) : List.of();
    }

    @Override
    public RepositoryRoot getRepositoryRoot(boolean focusedOnly) {
        return getFocusedRoot();
    }

    @Override
    public List<CommitNode> getSelectedNodes(boolean aggregates, boolean b, boolean c) {
        return selection;
    }
}
