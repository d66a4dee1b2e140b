package norterex;

import lombok.AllArgsConstructor;

/** Goes on to the commit dialog with selected files of one repository, reading which need staging. */
@AllArgsConstructor
class MessageCommit implements Runnable {
    private final CommitController controller;
    private final RepositoryRoot root;
    private final GitStatusProvider runner;
    private final RepositoryRoot repo;
    private final FileSet fileSet;

    @Override
    public void run() {
        final ErrorHandler handler = controller.host.getErrorHandler();
        try {
            final FileSet missing = FileSet.missing(fileSet, runner.reload(root));
            controller.commitChecked(root, fileSet, missing, true, null, new CommitParams(), handler);
        } catch (RuntimeException e) {
            handler.handle(e);
        }
    }
}
