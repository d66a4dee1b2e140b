/*
 * Holds the refs a Log is built with, all taken from one RefStore in of: each ref's target commit,
 * an index built from those targets, and the current branch.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The refs a Log is built with: by commit, their targets, and the current branch. */
public final class LogRepositoryData {
    private final CommitRefIndex refIndex;
    private final Map<GitRef, CommitId> refTargets;
    @Nullable
    private final GitRef currentRef;

    private LogRepositoryData(Map<GitRef, CommitId> refTargets, @Nullable GitRef currentRef) {
        // The index is built from the same map that getRefTargets returns, so both start out
        // describing the same refs.
        this.refIndex = new CommitRefIndex(refTargets);
        this.refTargets = refTargets;
        this.currentRef = currentRef;
    }

    @NotNull
    public static LogRepositoryData of(@NotNull RefStore refs) {
        return new LogRepositoryData(refs.getTargets(), refs.getCurrentBranch());
    }

    public CommitRefIndex getRefIndex() {
        return refIndex;
    }

    public Map<GitRef, CommitId> getRefTargets() {
        return refTargets;
    }

    @Nullable
    public GitRef getCurrentRef() {
        return currentRef;
    }
}
