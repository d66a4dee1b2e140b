package norterex;

/** A side of a comparison: the working tree, the index or a commit (the Log's rows), or a file from a DiffSource. */
public class DiffSide {
    public static final DiffSide WORKING_TREE = new DiffSide();
    public static final DiffSide INDEX = new DiffSide();

    final DiffSource source;
    final FilePath path;
    /** The file on disk itself (forFile). */
    final boolean file;

    DiffSide() {
        this(null, null, false);
    }

    public DiffSide(DiffSource source, FilePath path, boolean file) {
        this.source = source;
        this.path = path;
        this.file = file;
    }

    public static DiffSide forCommit(CommitId commit) {
        return new CommitSide(commit);
    }

    public static DiffSide forFile(FilePath path) {
        return new DiffSide(DiffSource.WORKING_TREE, path, true);
    }
}
