/*
 * Reloads the target repository's status and gathers the changed files under the target path. It
 * then passes them to the controller's checked commit, together with those missing from the
 * working tree.
 */
package norterex;

import lombok.AllArgsConstructor;

/** Reads the target's changes afresh and goes on to the commit dialog with them. */
@AllArgsConstructor
class CommitTask implements Runnable {
    private final CommitController controller;
    private final CommitTarget target;
    private final CommitService service;
    private final GitStatusProvider runner;
    private final CommitTarget change;
    private final String message;
    private final ErrorHandler handler;

    @Override
    public void run() {
        try {
            final RepositoryRoot root = runner.reload(target.getRepository());
            final FileSet files = FileSet.ofKinds(root, target.getParams().path(), FileSet.CHANGES);
            controller.commitChecked(root, files, FileSet.missing(files, root), true, message, new CommitParams(), handler);
        } catch (RuntimeException e) {
            // Runtime failures of the reload or of the commit go to the handler rather than
            // escaping run().
            handler.handle(e);
        }
    }
}
