/*
 * Carries a failed run of hg config together with its cause.
 */
package norterex;

public final class HgConfigException extends Exception {
    public HgConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
