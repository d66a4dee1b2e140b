/*
 * A repository reached through its working-tree directory.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface RepositoryHandle {
    /** The working-tree directory. */
    @NotNull
    File getRoot();

    /**
     * Returns the root directory unless an implementation overrides it.
     */
    @NotNull
    default File getLocation() {
        return getRoot();
    }
}
