package norterex;

/** The window a commit runs for. */
public interface CommitHost {
    ErrorHandler getErrorHandler();

    /** Runs the commit work off the UI thread, so that its dialogs can block it. */
    TaskQueue getTaskQueue();

    /** E.g. {@link CommitController#createDefaultOptions()}. */
    CommitSettings getPreferences();
}
