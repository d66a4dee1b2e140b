package norterex;

import org.jetbrains.annotations.Nullable;

/** Where a side of a diff is read: HEAD, the index, the working tree or a commit. */
public record DiffSource(String name, @Nullable CommitId commit) {
    public static final DiffSource HEAD = new DiffSource("HEAD", null);
    public static final DiffSource INDEX = new DiffSource("index", null);
    public static final DiffSource WORKING_TREE = new DiffSource("working tree", null);

    public static DiffSource ofCommit(CommitId commit) {
        return new DiffSource(CommitIds.toDisplayString(commit), commit);
    }
}
