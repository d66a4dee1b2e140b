/*
 * Commits every change of a repository that is in the middle of a merge, cherry-pick or revert. It
 * can show a warning first, then reloads the repository root and commits all changes with the
 * message stored for that root. Any runtime failure goes to the error handler and does not escape
 * run.
 */
package norterex;

import java.util.Set;

import lombok.AllArgsConstructor;

/** Commits all changes of a repository in merge, cherry-pick or revert state, offering the prepared message. */
@AllArgsConstructor
class SpecialStateCommit implements Runnable {
    private final CommitController controller;
    private final CommitTarget change;
    private final CommitService service;
    private final GitStatusProvider runner;
    private final MergeState state;
    private final Set roots;
    private final String warning;
    private final ErrorHandler handler;

    @Override
    public void run() {
        try {
            // The information is shown only when a warning was given, and the commit goes on after
            // the call returns.
            if (warning != null) {
                UpdateMessages.showInformation("sgCommitAllStagedChanges", DialogIds.get(), warning, "", true, handler);
            }
            final RepositoryRoot root = runner.reload(change.getRepository());
            final CommitMessageStore store = controller.messageStore;
            controller.commitWithState(state, FileSet.ofKinds(root, FilePath.ROOT, FileSet.CHANGES), root, store,
                                       CommitMessageStore.getCommitMessage(root, store), handler);
        } catch (RuntimeException e) {
            // A failure at any step, including the warning dialog, lands here, so later steps do
            // not run.
            handler.handle(e);
        }
    }
}
