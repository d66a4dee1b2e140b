/*
 * Opens a git config file through JGit so callers get its parsed entries; invalid syntax surfaces
 * as ConfigInvalidException.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public final class GitConfigs {
    /** A missing file gives an empty configuration that save() creates. */
    @NotNull
    public static FileBasedConfig load(@NotNull File file) throws IOException, ConfigInvalidException {
        final FileBasedConfig config = new FileBasedConfig(file, FS.DETECTED);
        // The returned config stays bound to file, so a later save() writes there.
        config.load();
        return config;
    }
}
