package norterex;

/** The roots of a blame are in a state the algorithm does not allow. */
public class BlameStateException extends RuntimeException {
    public BlameStateException() {
    }

    public BlameStateException(String message) {
        super(message);
    }
}
