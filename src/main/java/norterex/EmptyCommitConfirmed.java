/*
 * Keeps every argument of a commit and, once the callback's confirm runs, passes them unchanged to
 * CommitController.doCommit.
 */
package norterex;

import lombok.AllArgsConstructor;

/** Opens the commit dialog for an empty commit once the user confirmed. */
@AllArgsConstructor
class EmptyCommitConfirmed extends ConfirmationCallback {
    /**
     * Lombok's generated constructor takes these fields in declaration order, so reordering them
     * changes its parameter order.
     */
    private final CommitController controller;
    private final RepositoryRoot root;
    private final FileSet fileSet;
    private final FileSet missingFileSet;
    private final boolean reloadGitStatus;
    private final String message;
    private final CommitParams params;
    private final ErrorHandler handler;

    @Override
    protected void confirm() {
        controller.doCommit(root, fileSet, missingFileSet, reloadGitStatus, message, params, handler);
    }
}
