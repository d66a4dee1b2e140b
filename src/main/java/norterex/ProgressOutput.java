package norterex;

import org.jetbrains.annotations.NotNull;

/** Where a long repository operation reports what it does. */
public interface ProgressOutput {
    void info(@NotNull String message);

    default void warning(@NotNull String message) {
        info(message);
    }
}
