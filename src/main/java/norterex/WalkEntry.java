package norterex;

/** A commit of the commit net: its parents, its time (ms) and whether a remote-tracking branch has it. */
public record WalkEntry(CommitId id, CommitId[] parents, long time, boolean pushed) {
    public CommitId getCommitId() {
        return id;
    }

    public boolean isPushed() {
        return pushed;
    }

    public long getCommitTime() {
        return time;
    }

    public static CommitId[] parentIdsOf(WalkEntry entry) {
        return entry.parents.clone();
    }
}
