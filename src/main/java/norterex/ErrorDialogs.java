/*
 * Hands a Git error straight to the given error handler and shows nothing itself.
 */
package norterex;

public final class ErrorDialogs {
    private ErrorDialogs() {
    }

    public static void show(GitException error, boolean unused, ErrorHandler errorHandler) {
        errorHandler.handle(error);
    }
}
