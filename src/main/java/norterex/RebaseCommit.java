package norterex;

import lombok.AllArgsConstructor;

/**
 * In a stopped rebase: keeps the message of the commit the rebase stopped at (or the given one) as
 * the repository's rebase message, then goes on with the remaining checks and the commit.
 */
@AllArgsConstructor
class RebaseCommit implements Runnable {
    private final CommitController controller;
    private final RepositoryRoot root;
    private final GitStatusProvider statusProvider;
    private final CommitMessageStore store;
    private final CommitHost host;
    private final String message;
    private final ErrorHandler handler;
    private final Runnable next;
    private final ErrorHandler completionHandler;

    void start() {
        host.getTaskQueue().submit(this);
    }

    @Override
    public void run() {
        try {
            final RebaseInfo info = statusProvider.reload(root).getRebaseInfo();
            store.setRebaseMessage(root, message != null ? message : info != null ? info.getMessage() : null);
            next.run();
        } catch (RuntimeException e) {
            handler.handle(e);
        }
    }
}
