package norterex;

/** A side of a comparison: the working tree, the index or a commit. */
public class DiffSide {
    public static final DiffSide WORKING_TREE = new DiffSide();
    public static final DiffSide INDEX = new DiffSide();

    public static DiffSide forCommit(CommitId commit) {
        return new CommitSide(commit);
    }
}
