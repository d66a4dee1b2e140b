package norterex;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/** What a Log window's actions act on: the graph's selection, and its repository, which reloads when it changes. */
public final class ActionContext {
    private final GraphView graph;
    private final Consumer<File> changed;

    public ActionContext(GitLogView view, GitLogView context, Resources resources, GraphView graph, Object... unused) {
        this.graph = graph;
        changed = root -> {
            if (root.equals(view.getLogTarget().getRoot().getDirectory())) {
                SwtUtil.runAsync(() -> view.refresh(true, Set.of(RefreshItem.ALL), false, root), view);
            }
        };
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

    public void attach(LogWindows repositories) {
        repositories.addListener(changed);
    }

    public void detach(LogWindows repositories) {
        repositories.removeListener(changed);
    }
}
