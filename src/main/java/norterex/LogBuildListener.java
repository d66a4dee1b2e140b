/*
 * Receives the result of a Log build through setModel and passes only its model, repository root
 * and failure on to the window's LogData.
 */
package norterex;

/** Takes a Log build's result into the window's LogData. */
public final class LogBuildListener implements LogModelSink, LogListener {
    final GitLogView view;
    final LogData data;

    public LogBuildListener(GitLogView view, LogData data, CommitId branchCommit) {
        this.view = view;
        this.data = data;
    }

    @Override
    public void setModel(LogRepository repository, LogSettings settings, LogModel model, CommitSelection selection, RepositoryRoot root,
                         RepositoryException failure) {
        data.setModel(model, root, failure);
    }
}
