package norterex;

import java.io.File;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Tells whether a folder holds a repository of one version-control system. */
public interface RepositoryDetector {
    /** Looks at the folder's files only; opens nothing. */
    boolean isRepository(@NotNull File dir);

    /** Whether dir is the top of a working tree. */
    boolean isRepositoryRoot(@NotNull File dir);

    /** The full names of the repository's refs; empty when none can be read. */
    @SuppressWarnings("rawtypes")
    Set getRefs(@NotNull File dir);
}
