package norterex;

/** Asks whether the user cancelled the task. */
public interface CancelHandle {
    CancelHandle NONE = () -> false;

    boolean isCancelled();
}
