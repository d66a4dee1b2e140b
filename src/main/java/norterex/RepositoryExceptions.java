/*
 * Converts a CommandException into a RepositoryException that keeps it as the cause; a null
 * message becomes "null".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositoryExceptions {
    private RepositoryExceptions() {
    }

    @NotNull
    public static RepositoryException wrap(@NotNull CommandException e) {
        return new RepositoryException(String.valueOf(e.getMessage()), e);
    }
}
