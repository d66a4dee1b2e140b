package norterex;

/** Receives intermediate Log models while a build goes on, when active. */
public interface NodeVisitor extends SnapshotPublisher {
    NodeVisitor NONE = new NodeVisitor() {
        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public void publish(LogModel model) {
        }
    };

    boolean isActive();

    @Override
    default boolean canPublish() {
        return isActive();
    }
}
