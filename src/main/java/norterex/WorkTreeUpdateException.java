package norterex;

/** The working-tree state could not be read (or reading it was cancelled). */
public class WorkTreeUpdateException extends Exception {
    public WorkTreeUpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
