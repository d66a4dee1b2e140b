/*
 * Turns a chosen table row or a commit selection into a call to the subclass's applySelection, and
 * keeps the chosen row across data reloads. GraphView calls select(int) on clicks, while setData
 * takes new rows, passes them to the presenter, refreshes the view and then restores the
 * selection, first from the cache's stored commit, else from the previous row's virtual-commit
 * type. The view and reloader fields are set from outside after construction, and they must be set
 * before setData, selectCommit or reload runs.
 */
package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Controls a graph pane: a chosen row is applied through applySelection, which the subclass decides. */
public abstract class GraphController {
    private GraphPresenter presenter;
    private final CommitCache selectionStore;
    private final GraphOptions options;
    private LogState state;
    /**
     * Index into the presenter's rows of the applied row; -1 means no row is selected.
     */
    private int row = -1;
    GraphView view;
    Runnable reloader;

    protected GraphController(LogPane pane, LogPreferences preferences, ColorScheme colors, GraphPresenter presenter, RootNode root,
                              LogStateFactory factory, boolean context, LogFilter logFilter, CommitCache cache, GraphOptions options,
                              CommitFilter filter, ContextProvider provider, TaskRunner runner, WorkQueue queue) {
        this.presenter = presenter;
        this.selectionStore = cache;
        this.options = options;
    }

    /** The commit is null for the working-tree or index row, or for none. */
    protected abstract boolean applySelection(GraphCommit commit, LogState state, CommitSelection target);

    /**
     * When accept takes the commit, the view re-selects the stored row and notifies its listeners;
     * the commit is not looked up among the rows.
     */
    public boolean selectCommit(GraphCommit commit, Predicate<Object> accept) {
        if (accept.test(commit)) {
            view.selectionChanged(row);
            return true;
        }
        return false;
    }

    void select(int row) {
        this.row = row;
        // An out-of-range row, such as -1 from a cleared table or 5 with only 3 rows, gives a null
        // id, so applySelection gets a null commit and a null state.
        final CommitId id = row >= 0 && row < presenter.getRows().size() ? presenter.getRows().get(row).getCommitId() : null;
        applySelection(commitOf(id), id != null ? state : null, null);
    }

    /**
     * Expects a non-null commitId. Every matching row triggers applySelection, and row ends on the
     * last match; with no match nothing is applied and row keeps its value.
     */
    public void select(CommitSelection selection) {
        final List<CommitNode> rows = presenter.getRows();
        for (int i = 0; i < rows.size(); i++) {
            if (selection.commitId().equals(rows.get(i).getCommitId())) {
                row = i;
                applySelection(commitOf(selection.commitId()), state, selection);
            }
        }
    }

    /**
     * Needs state to be set whenever id is non-null, because the commit is tagged with state's
     * root.
     */
    private GraphCommit commitOf(CommitId id) {
        final GraphCommit commit = id != null ? new GraphCommit(id.objectId()) : null;
        if (commit != null) {
            commit.repositoryPath = state.getRoot();
        }
        return commit;
    }

    void setData(LogState state, List<CommitNode> rows) {
        // A reload (e.g. the periodical refresh) keeps the working-tree or index row selected, as it keeps a commit.
        final VirtualCommit virtual = row >= 0 && row < presenter.getRows().size() ? presenter.getRows().get(row).getRefObject() : null;
        this.state = state;
        presenter.setRows(rows);
        view.refresh();
        // Reset so the two restore steps below can tell whether either of them selected something.
        row = -1;
        if (selectionStore.getSelected() != null) {
            select(new CommitSelection(selectionStore.getSelected(), null, SelectionMode.SET));
        }
        // The row < 0 condition ends the scan at the first row of the same virtual type, because
        // select(i) sets row.
        for (int i = 0; row < 0 && virtual != null && i < rows.size(); i++) {
            if (rows.get(i).getRefObject() != null && rows.get(i).getRefObject().getType() == virtual.getType()) {
                select(i);
            }
        }
        if (row < 0) {
            view.selectionChanged(-1);
        }
    }

    public GraphOptions getSettings() {
        return options;
    }

    public Operation startOperation(TaskContext context) {
        return startProgress(1, Translator.translate("Loading..."), context);
    }

    /**
     * Ignores steps and context; the column header shows text until the returned operation runs,
     * which puts the root name back.
     */
    public Operation startProgress(int steps, String text, TaskContext context) {
        view.setBusy(text);
        return () -> view.setBusy(null);
    }

    /**
     * Ignores all of its arguments and always does a full reload through the reloader.
     */
    public void refresh(Set<?> commits, RefreshMode mode, ScrollMode scroll, LogFilter filter, TaskContext context, Progress progress)
        throws RepositoryException {
        reload();
    }

    public void reload() {
        reloader.run();
    }

    /**
     * Replaces only the presenter; the tab is not used.
     */
    public void attach(GraphPresenter presenter, GraphTab tab) {
        this.presenter = presenter;
    }
}
