package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RootNames {
    private RootNames() {
    }

    /** The name a root is shown by: its path below cwd when it lies there, else its folder's name. */
    @Nullable
    public static String resolve(@NotNull GitRepository repo, @Nullable File cwd) {
        final File dir = repo.hasWorkTree() ? repo.getDirectory() : repo.getAdminDir();
        final RelativePath path = cwd != null ? RelativePaths.relativize(cwd, dir) : null;
        return path != null && !path.equals(RelativePath.ROOT) ? path.getPath() : dir.getName();
    }
}
