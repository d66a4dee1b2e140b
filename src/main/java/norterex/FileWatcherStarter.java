package norterex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Every two seconds looks at the registered repositories: a change of HEAD, the index, the refs
 * or HEAD's reflog (a commit, checkout, fetch or reset by any program) refreshes their windows.
 */
public final class FileWatcherStarter {
    public static void start(@NotNull RepositoryRegistry registry, @NotNull WindowManager windowManager) {
        final Map<File, Long> stamps = new HashMap<>();
        CoreServices.timer().scheduleWithFixedDelay(() -> {
            for (File root : registry.getRepositories()) {
                // A linked worktree's or a submodule's .git is a file naming its admin directory.
                final File admin = Objects.requireNonNullElse(GitRepository.findAdminDirOrNull(root), new File(root, ".git"));
                long stamp = 0;
                for (String name : new String[] {"HEAD", "index", "packed-refs", "FETCH_HEAD", "logs/HEAD"}) {
                    stamp = Math.max(stamp, new File(admin, name).lastModified());
                }
                final Long previous = stamps.put(root, stamp);
                if (previous != null && previous != stamp) {
                    windowManager.repositoryChanged(root);
                }
            }
        }, 2, 2, TimeUnit.SECONDS);
    }
}
