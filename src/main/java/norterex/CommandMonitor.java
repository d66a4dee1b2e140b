package norterex;

/** Tells a running command whether it is asked to stop; by default it never is. */
public interface CommandMonitor {
    default boolean isStopping() {
        return false;
    }

    default void setStopping(boolean stopping) {
    }
}
