package norterex;

import org.eclipse.swt.widgets.Display;

/** Blocking work, such as installing an update, must stay off the UI thread. */
public final class ThreadChecker {
    private ThreadChecker() {
    }

    public static void assertNotUiThread() {
        if (isUiThread()) {
            throw new IllegalStateException("blocking work on the UI thread");
        }
    }

    public static void assertUiThread() {
        if (!isUiThread()) {
            throw new IllegalStateException("not on the UI thread");
        }
    }

    /** Runs the work later on the UI thread. */
    public static void asyncExec(Runnable work) {
        Ui.asyncExec(work);
    }

    /** Runs the work inline off the UI thread, else on a new thread. */
    public static void run(Runnable work) {
        if (isUiThread()) {
            new Thread(work, "norterex-worker").start();
        } else {
            work.run();
        }
    }

    /** The work's result computed on the UI thread; inline when there is no UI (null once the display is gone). */
    public static <T> T invoke(java.util.function.Supplier<T> work) {
        return Ui.getDisplay() == null ? work.get() : Ui.syncCall(work, null);
    }

    /** Runs the work on the UI thread and waits for it; inline when there is no UI. */
    public static void runOnUiThread(Runnable work) {
        invoke(() -> {
            work.run();
            return null;
        });
    }

    private static boolean isUiThread() {
        final Display display = Ui.getDisplay();
        return display != null && !display.isDisposed() && display.getThread() == Thread.currentThread();
    }
}
