package norterex;

/** A remote-tracking branch and its commit (null when it does not exist). */
public record RemoteRef(BranchRef branch, CommitId commit) {
    @Override
    public String toString() {
        return branch.getDisplayName();
    }
}
