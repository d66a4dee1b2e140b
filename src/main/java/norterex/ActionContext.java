package norterex;

import java.io.File;
import java.util.List;
import java.util.Set;

/** What a Log window's actions act on: the graph's selection, and its repository, which reloads when it changes. */
public final class ActionContext {
    private final GraphView graph;
    private final GitLogView view;
    /** Reloads the Log when its repository changed; registered while the window is open. */
    private AbstractEventHandler changed;
    /** The path nodes of the investigate view; a Log window has none. */
    private PathSelection paths;

    ActionContext(PathSelection paths) {
        this(null, null, null, null);
        this.paths = paths;
    }

    public ActionContext(GitLogView view, GitLogView context, Resources resources, GraphView graph, Object... unused) {
        this.graph = graph;
        this.view = view;
    }

    public void addChangeListener(Runnable listener) {
        graph.addListener((SelectionChangeListener) listener::run);
    }

    public List<CommitNode> getSelectedEntries() {
        return graph.getSelection();
    }

    boolean isWorkingTreeSelected() {
        return getSelectedEntries().stream().anyMatch(node -> node.getRefObject() != null);
    }

    public String getStatusText() {
        final List<CommitNode> selection = getSelectedEntries();
        return selection.size() > 1 ? selection.size() + " commits selected" : selection.isEmpty() ? ""
            : selection.get(0).getRefObject() != null ? selection.get(0).getRefObject().getName()
            : CommitIds.toDisplayString(selection.get(0).getCommitId());
    }

    boolean hasRepository(boolean valid) {
        final RepositoryRoot root = getRepositoryRoot(false);
        return root != null && (!valid || LogBuilder.isValid(root));
    }

    /** The view reads its root once: nothing to reread. */
    RepositoryRoot getRepositoryRoot(boolean reread) {
        return paths != null ? paths.getRepositoryRoot() : null;
    }

    SelectionState getSelectionState() {
        return paths.getSelectionState();
    }

    PathNode getFocusedPathNode() {
        return paths.getFocusedNode();
    }

    List<PathNode> getSelectedPathNodes() {
        return paths.getSelectedNodes();
    }

    /** The first selected node (the root's in a root selection). */
    PathNode getSelectedPathNode() {
        return getSelectedPathNodes().stream().findFirst().orElse(null);
    }

    public void attach(LogWindows repositories) {
        final File root = view.getLogTarget().getRoot().getDirectory();
        changed = new AbstractEventHandler(Set.of(root), view.viewController, repositories.hub) {
            @Override
            protected boolean accepts(Set roots) {
                if (filterSet(roots, snapshot::contains).isEmpty()) {
                    return false;
                }
                SwtUtil.runAsync(() -> view.refresh(true, Set.of(RefreshItem.ALL), false, root), view);
                return true;
            }
        };
        changed.register();
    }

    /** The window closes: its git commands are stopped. */
    public void detach(LogWindows repositories) {
        final File root = view.getLogTarget().getRoot().getDirectory();
        repositories.hub.remove(changed);
        GitCommands.stop("Closing the Log of " + root, root);
    }
}
