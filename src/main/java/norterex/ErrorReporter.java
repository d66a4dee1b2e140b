package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reports unexpected errors.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(@NotNull Throwable t) {
        ApplicationLog.get().error("Unexpected error", t);
    }
}
