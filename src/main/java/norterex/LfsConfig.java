package norterex;

import java.io.File;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Git LFS in a repository: the server URL when one is configured (lfs.url). */
public record LfsConfig(@Nullable String url) {
    /** Null unless the LFS filter is configured or the working tree has a .lfsconfig file. */
    @Nullable
    public static LfsConfig load(@NotNull GitRepository repo, @NotNull StatusFilter filter) {
        final Config config = repo.getConfig();
        final boolean used = config.getSubsections("filter").contains("lfs")
                             || repo.hasWorkTree() && filter.getFileSystem().exists(new File(repo.getDirectory(), ".lfsconfig"));
        return used ? new LfsConfig(config.getString("lfs", null, "url")) : null;
    }
}
