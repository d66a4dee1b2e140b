package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Opens the repositories a blame reads, and names the git of the settings for its view. */
public final class RepositoryOpener {
    /**
     * A repository of its own for each call, which a blame holds only while it walks the history; mode and flag
     * (BlameBuilder passes 0 and false) choose nothing else yet.
     */
    @NotNull
    public ClientEnvironment open(@NotNull File rootDir, int mode, boolean flag, @NotNull ErrorHandler errorHandler) {
        return new ClientEnvironment(rootDir, null);
    }

    /** The git-command defaults that start-up publishes. */
    public CommandDefaults getGitManager(boolean refresh, @NotNull ErrorHandler errorHandler) {
        return GitCommandDefaults.get();
    }
}
