package norterex;

public interface CommandQueue {
    void run(GitCommand command, CommandDescription description);

    /** Runs the task on the UI thread after the events queued now, as the window's work. */
    default void post(Runnable task) {
        Ui.asyncExec(task);
    }
}
