package norterex;

/**
 * Where a commit goes: the remote branch of the current branch; the filter holds the
 * current branch, or the branch it tracks when no remote branch has its name.
 */
public record CommitContext(RemoteRef remoteRef, RefFilter filter, RefCollection refs) {
    public String getLabel() {
        return "Remote branch " + remoteRef;
    }
}
