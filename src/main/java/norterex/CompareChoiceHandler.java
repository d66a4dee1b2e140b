package norterex;

import java.util.List;

/** The answer to Show Changes' question for two files: one compare of them against each other, or one for each. */
final class CompareChoiceHandler extends ConfirmationCallback {
    private final ShowChangesAction action;
    private final ChangesUpdateListener listener;
    private final FileChange change1;
    private final FileChange change2;
    private final List<FileChange> changes;

    CompareChoiceHandler(ShowChangesAction action, ChangesUpdateListener listener, FileChange change1, FileChange change2,
                         List<FileChange> changes) {
        this.action = action;
        this.listener = listener;
        this.change1 = change1;
        this.change2 = change2;
        this.changes = changes;
    }

    @Override
    protected void confirm() {
        action.openPair(change1, change2, listener, action.options);
    }

    @Override
    protected void cancel() {
        action.openChangeList(changes, listener, action.options);
    }
}
