package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public final class GitExecutables {
    private GitExecutables() {
    }

    /** The git command to run for file: the executable of the settings, else git from the PATH. */
    public static String resolve(RepositoryFile file, @Nullable File configured) {
        return configured != null ? configured.getPath() : "git";
    }
}
