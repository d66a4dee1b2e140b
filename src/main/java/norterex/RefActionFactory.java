package norterex;

import java.util.Map;

import org.eclipse.swt.graphics.Point;

/** The commit menu's entries for the ref label under the cursor; LogCommands runs them. */
public final class RefActionFactory {
    private final GitLogView view;
    private final LogCommands commands;

    public RefActionFactory(GitLogView view, LogCommands commands) {
        this.view = view;
        this.commands = commands;
    }

    public RefSpec findRefAt(Point cursor, CommitNode node) {
        return view.graphModel.getGraphView().findRefAt(cursor, node);
    }

    /** label has %s for the ref's name; a null job leaves the entry disabled. */
    private static MenuAction entry(String label, RefSpec ref, Runnable job) {
        return LogCommands.refEntry(String.format(label, ref.getDisplayName()), job);
    }

    public MenuAction createCheckOutAction(RefSpec ref, RepositoryRoot root) {
        return entry("Check Out '%s'", ref, () -> commands.checkOut(ref));
    }

    public MenuAction createMergeAction(Commit commit, RefSpec ref, RepositoryRoot root) {
        return entry("Merge '%s'", ref, () -> commands.runQueued("MERGE", Map.of("REF", ref.getDisplayName())));
    }

    /** Branches and tags; a remote branch has no rename in git. */
    public MenuAction createRenameAction(RefSpec ref, RepositoryRoot root) {
        return entry("Rename '%s'...", ref, ref.isRemoteBranch() ? null : () -> commands.rename(ref));
    }

    public MenuAction createDeleteAction(RefSpec ref, RepositoryRoot root) {
        return entry("Delete '%s'...", ref, () -> commands.delete(ref));
    }

    public MenuAction createPushAction(RefSpec ref, RepositoryRoot root) {
        return entry("Push '%s'", ref, () -> commands.push(ref));
    }

    /** Makes a remote branch the current branch's upstream. */
    public MenuAction createTrackingAction(RefSpec ref, Commit commit, boolean current, RepositoryRoot root) {
        return entry("Track '%s'", ref, ref.isRemoteBranch() ? () -> commands.runQueued("TRACK", Map.of("REF", ref.getDisplayName())) : null);
    }
}
