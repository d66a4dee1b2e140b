package norterex;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access to the UI thread. The thread that created the display (the SWT main thread) is the UI
 * thread; other threads reach it through asyncExec, syncExec and syncCall. Once the display is
 * gone, UI work is dropped: there is nothing left to show it.
 */
public final class Ui {
    private static final Ui DEFAULT = new Ui();
    private static volatile boolean shutdown;
    // The thread that asked for the shutdown; start-up code exits with its own code right after.
    private static volatile Thread shutdownCaller;

    private final UiErrorHandler errorHandler = ErrorReporter::report;

    private Ui() {
    }

    @NotNull
    public static Ui getDefault() {
        return DEFAULT;
    }

    @NotNull
    public UiErrorHandler getErrorHandler() {
        return errorHandler;
    }

    @Nullable
    public static Display getDisplay() {
        return DisplayHolder.get();
    }

    public static void asyncExec(@NotNull Runnable runnable) {
        final Display display = liveDisplay();
        if (display != null) {
            display.asyncExec(runnable);
        }
    }

    /** Runs inline when already on the UI thread, otherwise waits until the UI thread ran it. */
    public static void syncExec(@NotNull Runnable runnable) {
        final Display display = liveDisplay();
        if (display == null) {
            return;
        }
        if (display.getThread() == Thread.currentThread()) {
            runnable.run();
        }
        else {
            display.syncExec(runnable);
        }
    }

    /** Returns the supplier's result computed on the UI thread, or fallback if there is no UI. */
    public static <T> T syncCall(@NotNull Supplier<T> supplier, T fallback) {
        final AtomicReference<T> result = new AtomicReference<>(fallback);
        syncExec(() -> result.set(supplier.get()));
        return result.get();
    }

    /**
     * Dispatches events until shutdown is requested, then disposes the display. An exception
     * from an event or a posted runnable is reported and does not end the loop.
     */
    public static void runEventLoop() {
        final Display display = getDisplay();
        if (display == null) {
            throw new IllegalStateException("no display");
        }
        while (!shutdown && !display.isDisposed()) {
            try {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            catch (Throwable t) {
                DEFAULT.errorHandler.handle(t);
            }
        }
        if (!display.isDisposed()) {
            display.dispose();
        }
        final Thread caller = shutdownCaller;
        if (caller != null && caller != Thread.currentThread()) {
            try {
                caller.join(500);
            }
            catch (InterruptedException ignored) {
                // exit with 0 then
            }
        }
    }

    /** Opens the shell and dispatches events until it is closed; on the UI thread only. */
    public static void openModal(@NotNull Shell shell) {
        shell.open();
        while (!shell.isDisposed()) {
            if (!shell.getDisplay().readAndDispatch()) {
                shell.getDisplay().sleep();
            }
        }
    }

    /** Ends the event loop; callable from any thread. */
    public static void shutdown() {
        shutdown = true;
        shutdownCaller = Thread.currentThread();
        final Display display = liveDisplay();
        if (display != null) {
            try {
                display.wake();
            }
            catch (RuntimeException ignored) {
                // disposed meanwhile: the loop has ended anyway
            }
        }
    }

    /** The GTK version SWT loaded ("3.24.41"), or "" when SWT runs without GTK. */
    @NotNull
    public static String getGtkVersion() {
        return System.getProperty("org.eclipse.swt.internal.gtk.version", "");
    }

    /** The GTK theme name: GTK_THEME if set, else the theme SWT detected, else "". */
    @NotNull
    public static String getGtkTheme() {
        final String env = System.getenv("GTK_THEME");
        if (env != null && !env.isEmpty()) {
            return env;
        }
        return System.getProperty("org.eclipse.swt.internal.gtk.theme", "");
    }

    @Nullable
    private static Display liveDisplay() {
        final Display display = getDisplay();
        return display == null || display.isDisposed() ? null : display;
    }
}
