/*
 * Builds the provider that reads a repository's index and working-tree status for a new Log. Bare
 * repositories get NONE, which always yields an empty state. For other repositories each call runs
 * a status query and sorts the resulting paths into StatusFiles entries by kind.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.IndexDiff;
import org.jetbrains.annotations.NotNull;

/** Reads the working-tree state for a new Log. */
public interface WorkTreeStateProvider {
    WorkTreeStateProvider NONE = (view, cancel) -> new WorkTreeState(StatusFiles.empty());

    @NotNull
    WorkTreeState updateForNewLog(@NotNull LogViewState view, @NotNull CancelHandle cancel) throws WorkTreeUpdateException;

    /** The status of the repository's index and working tree; a bare repository has none. */
    @NotNull
    static WorkTreeStateProvider of(@NotNull GitRepository repo) {
        if (repo.isBareRepo()) {
            return NONE;
        }
        // Each call runs a fresh query, so nothing is cached from one Log to the next.
        return (view, cancel) -> {
            final IndexDiff diff;
            try {
                diff = repo.newStatusQuery(new StatusFilter(repo.getFileSystem())).run(null);
            }
            catch (RepositoryException e) {
                throw new WorkTreeUpdateException(e.getMessage(), e);
            }
            // Cancellation is checked only after the query has finished, so a cancelled read still
            // pays for the whole query but returns no state.
            if (cancel.isCancelled()) {
                throw new WorkTreeUpdateException("cancelled", null);
            }
            // Entries follow a fixed kind order: the index's added, changed and removed paths,
            // then conflicting paths, then the working tree's modified, missing and untracked
            // paths.
            final List<StatusFiles.Entry> files = new ArrayList<>();
            StatusFiles.add(files, diff.getAdded(), StatusFiles.Kind.ADDED);
            StatusFiles.add(files, diff.getChanged(), StatusFiles.Kind.CHANGED);
            StatusFiles.add(files, diff.getRemoved(), StatusFiles.Kind.REMOVED);
            StatusFiles.add(files, diff.getConflicting(), StatusFiles.Kind.CONFLICTING);
            StatusFiles.add(files, diff.getModified(), StatusFiles.Kind.MODIFIED);
            StatusFiles.add(files, diff.getMissing(), StatusFiles.Kind.MISSING);
            StatusFiles.add(files, diff.getUntracked(), StatusFiles.Kind.UNTRACKED);
            return new WorkTreeState(new StatusFiles(files));
        };
    }
}
