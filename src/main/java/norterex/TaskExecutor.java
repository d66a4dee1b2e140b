package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks off the caller's stack, in an order the implementation defines.
 */
public interface TaskExecutor {
    void execute(@NotNull Runnable task);
}
