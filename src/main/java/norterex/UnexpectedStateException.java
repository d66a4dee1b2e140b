package norterex;

/**
 * Unchecked, so callers need not declare it; it carries no message.
 */
public class UnexpectedStateException extends RuntimeException {
}
