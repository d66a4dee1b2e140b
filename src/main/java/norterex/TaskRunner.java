package norterex;

/** {@link TaskExecutor} under the name the updater and the log views use ({@code executor::execute}). */
public interface TaskRunner extends TaskExecutor {
    default void run(Runnable task) {
        execute(task);
    }
}
