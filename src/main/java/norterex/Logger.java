package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The logger type most files declare; every channel is one. The short error forms are the ones
 * RepositoryRoot and WorkingTreeStatus call.
 */
public class Logger extends LogChannel {
    Logger(@NotNull String name) {
        super(name);
    }

    public void error(@NotNull Throwable t) {
        logException(t);
    }

    public void e(String message) {
        error(message);
    }

    public void e(String message, Throwable t) {
        error(message, t);
    }

    public void e(@NotNull Throwable t) {
        logException(t);
    }
}
