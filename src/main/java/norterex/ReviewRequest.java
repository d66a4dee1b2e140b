package norterex;

/** A review action by its name (PullRequestActionNames) for a branch and the commit it is at. */
public record ReviewRequest(String action, RefInfo branch, CommitId commit) {
}
