/*
 * Queues work for the UI thread and skips it if the window's shell has been disposed by the time
 * it runs.
 */
package norterex;

public final class SwtUtil {
    public static void runLater(Runnable runnable, AbstractWindow window) {
        runAsync(runnable, window);
    }

    public static void runAsync(Runnable runnable, AbstractWindow window) {
        Ui.asyncExec(() -> {
            // The check happens when the queued work runs, not when it is queued.
            if (!window.getShell().isDisposed()) {
                runnable.run();
            }
        });
    }
}
