package norterex;

import java.io.File;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;

/** A repository as menus and the file list see it: its directory and git configuration. */
public record RepositoryInfo(File directory) {
    public static RepositoryInfo of(RepoLocation repository) {
        return new RepositoryInfo(repository.getDirectory());
    }

    /** The remotes configured; none when the configuration cannot be read. */
    public RemoteList getConfig() {
        final FileBasedConfig config = new FileBasedConfig(new File(directory, ".git/config"), FS.DETECTED);
        try {
            config.load();
            return RemoteList.load(null, config);
        }
        catch (Exception e) {
            return RemoteList.load(null, new Config());
        }
    }
}
