/*
 * A checked error thrown when a login shell's environment cannot be read.
 */
package norterex;

public final class ShellEnvironmentException extends Exception {
    public ShellEnvironmentException(String message, Throwable cause) {
        super(message, cause);
    }
}
