package norterex;

/** Told on the UI thread's behalf that a repository's pending commit message was saved. */
public interface PendingMessageListener {
    void pendingMessageChanged(RepoLocation location);
}
