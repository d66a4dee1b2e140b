package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** One walk of a file's history in BlameBuilder: the base root, or a merge root started at a merge's other parent. */
final class BlameRoot {
    final CommitInfo commit;
    final FilePath path;
    /** Where a merge root forks from; null for the base root. */
    @Nullable
    final RootConnection parent;
    /** Null until the root is walked. */
    LineStructure structure;
    /** The root this one met, and stopped at, on an already walked commit. */
    RootConnection connected;
    final List<BlameRoot> mergeRoots = new ArrayList<>();

    BlameRoot(CommitInfo commit, FilePath path, @Nullable RootConnection parent) {
        this.commit = commit;
        this.path = path;
        this.parent = parent;
    }

    @Override
    public String toString() {
        return commit.getCommitId() + ":" + path;
    }
}
