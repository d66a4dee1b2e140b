package norterex;

/** Receives intermediate Log models while a walk goes on (NodeVisitor). */
public interface SnapshotPublisher {
    boolean canPublish();

    void publish(LogModel model);
}
