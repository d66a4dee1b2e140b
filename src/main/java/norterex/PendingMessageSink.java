package norterex;

/** Keeps the commit message a user has begun, per repository. */
public interface PendingMessageSink {
    void savePendingMessage(RepoLocation location, String message);

    void clearPendingMessage(RepoLocation location);
}
