package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;

/** The application's settings for one repository, kept in git's format in the admin directory. */
public record RootConfig(@NotNull Config config) {
    /** A missing file gives empty settings. */
    @NotNull
    public static RootConfig load(@NotNull Repository repo) throws IOException, ConfigInvalidException {
        final FileBasedConfig config = new FileBasedConfig(new File(repo.getDirectory(), "norterex/config"), repo.getFS());
        config.load();
        return new RootConfig(config);
    }
}
