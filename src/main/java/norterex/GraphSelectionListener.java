package norterex;

import java.util.List;

/** Gives the graph's selection to the window's LogContext, which the commit menu reads. */
public final class GraphSelectionListener implements GraphListener {
    private final GitLogView view;

    public GraphSelectionListener(GitLogView view) {
        this.view = view;
    }

    @Override
    public void selectionChanged(List<CommitNode> selection) {
        ((ViewLogContext) view.logContext).setSelection(selection);
    }
}
