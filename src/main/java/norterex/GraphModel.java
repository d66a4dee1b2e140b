/*
 * Assembles one Log window's graph from a Graph holding the data, a GraphView table and a
 * HistoryGraphPanel whose presenter lays out rows and whose controller applies selections. The
 * constructor wires the view to the panel and gives the controller its view and a reloader that
 * asks the window for a full refresh. Data flows from Graph.refresh through show into the
 * controller's setData, which lays the rows out and restores the selection.
 */
package norterex;

import java.util.List;
import java.util.Set;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.Services;

/** A Log window's graph: its data, its table and the graph pane, whose controller (a GraphSelectionHandler) applies selections. */
public final class GraphModel {
    private final Graph graph = new Graph(this);
    private final GraphView view = new GraphView();
    final HistoryGraphPanel panel;
    final CommitFilters commitFilters;

    public GraphModel(GitLogView window, boolean horizontal, Services services, RefOrder order, BranchFilter branches, GraphOptions options,
                      TaskQueue tasks, FileChangeSource changes, GitLogView context, CommitFilters filters, LogOptions logOptions,
                      Object unused, GraphMode mode, RepositoryLoader loader, ErrorHandler errorHandler) {
        final AppContext app = services.getAppContext();
        commitFilters = filters;
        // Row label function: a virtual row shows its ref's name, and a commit shows the stripped
        // first line of its message, so "  Fix bug\n\nDetails" gives "Fix bug" and an empty
        // message gives "".
        panel = new HistoryGraphPanel(view, horizontal, app, new CommitCache(null, FilePath.ROOT, false, null),
            node -> node.getRefObject() != null ? node.getRefObject().getName() : node.getMessage().strip().lines().findFirst().orElse(""),
            window, window, Ui::asyncExec, graph, null, app.getPreferences(), logOptions, filters.get(0), tasks, errorHandler);
        view.attach(panel);
        view.uiProperties = app.getUiProperties();
        // Both must be set here, before any data arrives, because the controller's setData and
        // reload use them without null checks.
        panel.getGraphController().view = view;
        panel.getGraphController().reloader = () -> window.refresh(true, Set.of(RefreshItem.ALL), true, null);
        panel.contextBinder = new ContextBinder();
        panel.setSelection((ViewLogContext) window.logContext, null);
        panel.bindCommands(services.getCommandRegistry());
    }

    public GraphView getGraphView() {
        return view;
    }

    public Graph getGraph() {
        return graph;
    }

    /** The branches panel, whose actions the context menu's extension menus offer too. */
    ActionBar actionBar;

    public void setActionBar(ActionBar actionBar, Object unused) {
        this.actionBar = actionBar;
    }

    public GraphController getSelectionModel() {
        return panel.getGraphController();
    }

    public Panel createPanel(Resources resources) {
        // The table itself is built only when the returned panel creates its control; resources is
        // not used.
        return view::createControl;
    }

    void show(CommitCache cache, LogData data) {
        // Null data shows no message, an empty bisect and no rows; a null cache passes a null
        // state.
        view.setMessage(data != null ? data.getProblem() : null);
        panel.getGraphPresenter().bisect = data != null ? data.getBisect() : BisectResult.empty();
        panel.getGraphController().setData(cache != null ? cache.getState() : null, data != null ? data.getNodes() : List.of());
    }

    public void dispose() {
        // Only clears the stored data; the view keeps its rows until the next refresh.
        graph.setData(null, null);
    }
}
