package norterex;

/** {@link TaskExecutor} under the name the commit code uses. */
public interface TaskQueue extends TaskExecutor {
    default void submit(Runnable task) {
        execute(task);
    }
}
