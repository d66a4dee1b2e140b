package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The failure of a repository operation. Unchecked: much of the repository code passes it on
 * through methods that declare nothing.
 */
public class RepositoryException extends RuntimeException {
    @Nullable
    private final String hint;

    public RepositoryException(@NotNull String message) {
        this(message, (String) null);
    }

    /** A message with a hint that tells the user what to do about it. */
    public RepositoryException(@NotNull String message, @Nullable String hint) {
        super(message);
        this.hint = hint;
    }

    public RepositoryException(@NotNull Throwable cause) {
        super(cause.getMessage(), cause);
        this.hint = null;
    }

    public RepositoryException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
        this.hint = null;
    }

    @Nullable
    public String getHint() {
        return hint;
    }

    /** For a failure the user can resolve and retry (e.g. diverged branches); returns this. */
    @NotNull
    public RepositoryException asRecoverable() {
        return this;
    }
}
