package norterex;

import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Compares HEAD, the index and the working tree. */
public interface StatusQuery {
    /** The sets of added, changed, removed, modified, missing, untracked and conflicting paths. */
    @NotNull
    IndexDiff run(@Nullable ProgressMonitor monitor);
}
