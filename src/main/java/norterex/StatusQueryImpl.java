/*
 * Runs one JGit IndexDiff that compares HEAD, the index and the working tree, walking the files
 * through the filter's file system and the repository's working-tree config. The filled IndexDiff
 * is returned so callers can read its path sets. IO errors become the unchecked
 * RepositoryException.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.treewalk.WorkingTreeOptions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StatusQueryImpl implements StatusQuery {
    private final Repository repository;
    private final StatusFilter filter;

    public StatusQueryImpl(@NotNull Repository repository, @NotNull StatusFilter filter) {
        this.repository = repository;
        this.filter = filter;
    }

    @Override
    public @NotNull IndexDiff run(@Nullable ProgressMonitor monitor) {
        try {
            // The filter's file system decides how file modes and timestamps are read.
            // WorkingTreeOptions carries config settings such as core.autocrlf for comparing file
            // content.
            final FileTreeIterator workingTree = new FileTreeIterator(repository.getWorkTree(), filter.getFileSystem(),
                    repository.getConfig().get(WorkingTreeOptions.KEY));
            // An unborn HEAD compares the index with nothing.
            final IndexDiff diff = new IndexDiff(repository, Constants.HEAD, workingTree);
            // With a monitor, progress is reported under the title "Status" with unknown totals.
            // Without a monitor, the plain diff runs.
            if (monitor != null) {
                diff.diff(monitor, ProgressMonitor.UNKNOWN, ProgressMonitor.UNKNOWN, "Status");
            }
            else {
                diff.diff();
            }
            return diff;
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }
}
