package norterex;

/** The state of a rewritten commit: the commit it resolves to. */
public record WalkState(CommitId commitId) {
    public CommitId getCommitId() {
        return commitId;
    }
}
