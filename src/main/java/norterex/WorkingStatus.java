/*
 * Collects a working tree's unstaged changes from the status context's IndexDiff: modified and
 * missing paths, plus untracked ones on request. The empty factory gives a status with no files
 * for a directory.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.IndexDiff;
import org.jetbrains.annotations.NotNull;

/** The paths changed in a working tree and not staged (modified, missing, untracked). */
public record WorkingStatus(@NotNull File directory, @NotNull List<StatusFiles.Entry> files) {
    @NotNull
    public static WorkingStatus load(@NotNull StatusContext context, boolean includeUntracked, @NotNull StatusFilter filter) {
        final IndexDiff diff = context.getDiff(null);
        final List<StatusFiles.Entry> files = new ArrayList<>();
        StatusFiles.add(files, diff.getModified(), StatusFiles.Kind.MODIFIED);
        StatusFiles.add(files, diff.getMissing(), StatusFiles.Kind.MISSING);
        // With includeUntracked false, untracked files are left out entirely, so the list holds
        // only tracked paths that differ from the index.
        if (includeUntracked) {
            StatusFiles.add(files, diff.getUntracked(), StatusFiles.Kind.UNTRACKED);
        }
        return new WorkingStatus(context.getWorkTree(), files);
    }

    @NotNull
    public static WorkingStatus empty(@NotNull File directory) {
        return new WorkingStatus(directory, List.of());
    }

    @NotNull
    public List<StatusFiles.Entry> getFiles() {
        return files;
    }
}
