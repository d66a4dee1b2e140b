package norterex;

/** The commit a Log window selects first: an explicit revision, else the tip of a branch. */
public record BranchSelection(Revision getRevision, BranchRef getBranch) {
}
