package norterex;

/** Initialization on a work queue whose result is applied with the given error handler. */
public abstract class AsyncInitializer {
    private final WorkQueue queue;

    protected AsyncInitializer(String name, WorkQueue queue) {
        this.queue = queue;
    }

    protected abstract InitializationResult initialize(TaskContext context, Progress progress) throws OperationCancelledException;

    public void start(ErrorHandler errorHandler) {
        queue.execute(() -> {
            try {
                final InitializationResult result = initialize(TaskContext.DEFAULT, Progress.NONE);
                if (result != null) {
                    result.apply(errorHandler);
                }
            }
            catch (OperationCancelledException e) {
                // a newer build replaces it
            }
        });
    }
}
