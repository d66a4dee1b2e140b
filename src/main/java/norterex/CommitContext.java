package norterex;

/** Where a commit goes: the current branch (the filter's ref) and its remote branch. */
public record CommitContext(RemoteRef remoteRef, RefFilter filter, RefCollection refs) {
    public String getLabel() {
        return "Branch " + filter.iterator().next().getDisplayName() + (remoteRef != null ? ", remote " + remoteRef : "");
    }
}
