package norterex;

import org.eclipse.swt.graphics.Point;

/** The commit menu's entries for the ref label under the cursor; what they do comes with the menu's commands. */
public final class RefActionFactory {
    private final GitLogView view;

    public RefActionFactory(GitLogView view) {
        this.view = view;
    }

    public RefSpec findRefAt(Point cursor, CommitNode node) {
        return view.graphModel.getGraphView().findRefAt(cursor, node);
    }

    private static MenuAction entry(String verb, RefSpec ref) {
        return new MenuAction(verb + " '" + ref.getDisplayName() + "'");
    }

    public MenuAction createCheckOutAction(RefSpec ref, RepositoryRoot root) {
        return entry("Check Out", ref);
    }

    public MenuAction createMergeAction(Commit commit, RefSpec ref, RepositoryRoot root) {
        return entry("Merge", ref);
    }

    public MenuAction createRenameAction(RefSpec ref, RepositoryRoot root) {
        return entry("Rename", ref);
    }

    public MenuAction createDeleteAction(RefSpec ref, RepositoryRoot root) {
        return entry("Delete", ref);
    }

    public MenuAction createPushAction(RefSpec ref, RepositoryRoot root) {
        return entry("Push", ref);
    }

    public MenuAction createTrackingAction(RefSpec ref, Commit commit, boolean current, RepositoryRoot root) {
        return entry("Tracking of", ref);
    }
}
