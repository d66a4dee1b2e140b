package norterex;

/** Runs a Log window's tasks in order in its loader's thread; a failure goes to the output and is reported. */
public final class LogTaskQueue implements TaskQueue {
    private final RepositoryLoader loader;
    private final OutputPanel output;
    private final TaskQueueListener listener;

    public LogTaskQueue(RepositoryLoader loader, Object gitSettings, FileChangeSource changes, OutputPanel output,
                        TaskQueueListener listener) {
        this.loader = loader;
        this.output = output;
        this.listener = listener;
    }

    @Override
    public void execute(Runnable task) {
        loader.execute(() -> {
            try {
                task.run();
            }
            catch (RuntimeException e) {
                output.append(e.toString());
                listener.failed(e);
            }
        });
    }
}
