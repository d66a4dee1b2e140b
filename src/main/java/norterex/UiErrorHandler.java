package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives errors that occur in UI work and in background tasks.
 */
public interface UiErrorHandler {
    void handle(@NotNull Throwable error);
}
