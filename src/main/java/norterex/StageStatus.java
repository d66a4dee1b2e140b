/*
 * Builds the list of unstaged paths of a repository from one JGit status comparison and tags each
 * path with its submodule "ignore" setting from the repository config. Modified and missing paths
 * come first, then untracked files and untracked folders. Within each group, paths keep the order
 * in which the diff's set yields them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The working-tree paths whose changes are not staged: modified, missing, untracked. */
public record StageStatus(@NotNull List<StageEntry> entries) {
    /**
     * One shared empty instance. List.of() cannot be modified, so this instance never changes.
     */
    private static final StageStatus EMPTY = new StageStatus(List.of());

    @NotNull
    public static StageStatus load(@NotNull RepositoryHost host, @Nullable ProgressMonitor monitor) {
        final Repository repo = host.getRepository();
        final IndexDiff diff = new StatusQueryImpl(repo, new StatusFilter(repo.getFS())).run(monitor);
        final Config config = repo.getConfig();
        final List<StageEntry> entries = new ArrayList<>();
        add(entries, config, diff.getModified(), false);
        add(entries, config, diff.getMissing(), false);
        add(entries, config, diff.getUntracked(), true);
        add(entries, config, diff.getUntrackedFolders(), true);
        return new StageStatus(entries);
    }

    @NotNull
    public static StageStatus empty() {
        return EMPTY;
    }

    @NotNull
    public List<StageEntry> getEntries() {
        return entries;
    }

    private static void add(List<StageEntry> entries, Config config, Collection<String> paths, boolean untracked) {
        for (String path : paths) {
            // Every entry is marked unstaged. The ignore value is read from the config key
            // submodule.<path>.ignore; for example, path "lib/x" reads section "submodule",
            // subsection "lib/x". It is null for paths that have no such entry.
            entries.add(new StageEntry(RepoPath.parse(path), config.getString("submodule", path, "ignore"), true, untracked));
        }
    }
}
