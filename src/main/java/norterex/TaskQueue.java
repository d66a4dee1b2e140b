package norterex;

/** {@link TaskExecutor} under the name the commit code uses. */
public interface TaskQueue extends TaskRunner {
    default void submit(Runnable task) {
        execute(task);
    }

    default void add(Runnable task) {
        execute(task);
    }
}
