/*
 * An unchecked exception carrying only a message, so callers need not declare it.
 */
package norterex;

public class ProgrammingError extends RuntimeException {
    public ProgrammingError(String message) {
        super(message);
    }
}
