/*
 * Links the branches panel to the Log graph: focus hands a SET selection of the commit and ref to
 * the window's graph controller, and getSelection reads the graph view's rows.
 */
package norterex;

import java.util.List;

/** Selects in the graph the commit chosen in the branches panel. */
public final class GraphFocusProvider {
    private final GitLogView view;
    private final GraphView graph;

    public GraphFocusProvider(GitLogView view, GraphView graph) {
        this.view = view;
        this.graph = graph;
    }

    void focus(CommitId commit, RefSpec ref) {
        view.graphModel.getSelectionModel().select(new CommitSelection(commit, ref, SelectionMode.SET));
    }

    GitLogView getView() {
        return view;
    }

    List<CommitNode> getSelection() {
        return graph.getSelection();
    }
}
