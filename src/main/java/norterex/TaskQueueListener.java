package norterex;

/** Reports a failed task of a Log window's queue there. */
public final class TaskQueueListener {
    private final GitLogView view;

    public TaskQueueListener(GitLogView view) {
        this.view = view;
    }

    void failed(RuntimeException error) {
        view.getErrorHandler().handle(error);
    }
}
