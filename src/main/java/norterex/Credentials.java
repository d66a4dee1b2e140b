package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How a repository is set to get credentials: its credential helper and user name, if any. */
public record Credentials(@Nullable String helper, @Nullable String userName) {
    /** Reads the repository's own config (in the common directory for a linked worktree). */
    @NotNull
    public static Credentials load(@NotNull File adminDir, @NotNull FS fs) {
        final File file = new File(GitRepository.resolveCommonDir(adminDir), "config");
        final FileBasedConfig config = new FileBasedConfig(file, fs);
        try {
            config.load();
        }
        catch (IOException | ConfigInvalidException e) {
            throw new RepositoryException(e);
        }
        return new Credentials(config.getString("credential", null, "helper"),
                               config.getString("credential", null, "username"));
    }
}
