package norterex;

/** The working-tree changes of a Log window, whose failures go to its error handler. */
public final class FileChangeSource implements ChangeSource {
    final ErrorHandler errorHandler;

    public FileChangeSource(GitLogView view, ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }
}
