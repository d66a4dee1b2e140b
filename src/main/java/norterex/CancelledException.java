package norterex;

/** The user cancelled the task; unchecked so that it passes through the walk's callbacks. */
public class CancelledException extends RuntimeException {
    public CancelledException() {
    }

    public CancelledException(Throwable cause) {
        super(cause);
    }
}
