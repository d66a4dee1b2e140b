package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public final class RepositoryLayout {
    private RepositoryLayout() {
    }

    /** Whether dir is the top of a working tree whose repository can be opened. */
    public static boolean isRoot(@NotNull File dir) {
        return GitRepository.isWorkTreeRoot(dir, FS.DETECTED);
    }
}
