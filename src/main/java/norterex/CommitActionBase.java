package norterex;

/** A commit command of a window: whether it shows and has work for a node, and what it does. */
public abstract class CommitActionBase {
    protected final CommitHost host;

    protected CommitActionBase(CommitHost host) {
        this.host = host;
    }

    public abstract boolean isCommitVisible(ChangeNode node);

    public abstract boolean hasCommittableChanges(ChangeNode node);

    public abstract void performCommit(ChangeNode node);

    public abstract boolean isAvailable();
}
