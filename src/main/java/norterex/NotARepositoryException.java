/*
 * Reports that a directory is not a Git repository, quoting the directory in the message.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class NotARepositoryException extends RepositoryException {
    public NotARepositoryException(@NotNull File dir) {
        super("'" + dir + "' is not a Git repository.");
    }
}
