package norterex;

/** A window's background tasks and the loaders that run them. */
public final class TaskManager {
    public BackgroundTask createTask(String name) {
        return new BackgroundTask();
    }

    public void register(RepositoryLoader loader) {
    }

    public void unregister(RepositoryLoader loader) {
    }
}
