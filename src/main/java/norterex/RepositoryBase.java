package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What every repository has: its working-tree directory and location. */
public abstract class RepositoryBase implements RepositoryHost {
    @NotNull
    private final File directory;
    @NotNull
    private final RepositoryLocation location;

    protected RepositoryBase(@NotNull File workTreeDir, @NotNull RepositoryLocation location) {
        this.directory = workTreeDir;
        this.location = location;
    }

    /** The admin directory of the repository whose working tree is dir, or null; no upward search. */
    @Nullable
    public static File detect(@NotNull File dir) {
        return GitRepository.findAdminDirOrNull(dir);
    }

    /** The admin directory of the working tree; throws if there is none. */
    @NotNull
    public static File getAdminDirFor(@NotNull File workTreeDir) {
        return GitRepository.resolveAdminDir(workTreeDir);
    }

    @NotNull
    public File getDirectory() {
        return directory;
    }

    @NotNull
    public RepositoryLocation getLocation() {
        return location;
    }

    @Override
    public @NotNull File getRootDir() {
        return directory;
    }
}
