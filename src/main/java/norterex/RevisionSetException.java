package norterex;

/** Text that is no revision set. */
public class RevisionSetException extends RuntimeException {
    public RevisionSetException(String message) {
        super(message);
    }
}
