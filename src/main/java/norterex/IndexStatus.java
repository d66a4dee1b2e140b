/*
 * Collects the index's staged and conflicting paths from a JGit IndexDiff into one list of entries
 * tagged by kind; empty returns a shared instance with no entries.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The paths staged in the index (added, changed, removed) and those in conflict. */
public record IndexStatus(@NotNull List<StatusFiles.Entry> files) {
    /**
     * Shared by every caller of empty; its List.of list is immutable, so nobody can add to it.
     */
    private static final IndexStatus EMPTY = new IndexStatus(List.of());

    @NotNull
    public static IndexStatus load(@NotNull StatusContext context, @Nullable ProgressMonitor monitor) {
        final IndexDiff diff = context.getDiff(monitor);
        final List<StatusFiles.Entry> files = new ArrayList<>();
        // The four calls run in this order, so the list holds added paths first, then changed,
        // removed and conflicting ones.
        StatusFiles.add(files, diff.getAdded(), StatusFiles.Kind.ADDED);
        StatusFiles.add(files, diff.getChanged(), StatusFiles.Kind.CHANGED);
        StatusFiles.add(files, diff.getRemoved(), StatusFiles.Kind.REMOVED);
        StatusFiles.add(files, diff.getConflicting(), StatusFiles.Kind.CONFLICTING);
        return new IndexStatus(files);
    }

    @NotNull
    public static IndexStatus empty() {
        return EMPTY;
    }

    @NotNull
    public List<StatusFiles.Entry> getFiles() {
        return files;
    }
}
