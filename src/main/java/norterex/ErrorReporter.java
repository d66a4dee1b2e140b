package norterex;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports unexpected errors.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(@NotNull Throwable t) {
        if (!enabled) {
            ApplicationLog.get().warn("Unexpected error (reporting is off)", t);
            return;
        }
        ApplicationLog.get().error("Unexpected error", t);
        final UiErrorHandler current = listener;
        if (current != null) {
            current.handle(t);
        }
    }

    // The members below serve GlobalServices.initLogging.

    @Nullable
    private static volatile UiErrorHandler listener;

    /** Hears of every unexpected error (to offer a bug report); null for none. */
    public static void setListener(@Nullable UiErrorHandler errorListener) {
        listener = errorListener;
    }

    // The members below serve the installation updater.

    private static volatile boolean enabled = true;
    private static final Handler HANDLER = new Handler();

    /** Off: unexpected errors are only warned of, so they do not bury a failure reported through the handler. */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static Handler getHandler() {
        return HANDLER;
    }

    /** A report of t: build, source (if known), comment, stack trace. */
    public static void writeReport(Throwable t, Writer writer, @Nullable String comment, LogChannel log) throws IOException {
        writer.write(ProductInfo.getName() + " " + VersionInfo.getInstance().getFullVersion() + "\n"
                + (t instanceof SourceVersioned versioned ? "Source: " + versioned.getSourceVersion() + "\n" : "")
                + (comment != null ? comment + "\n" : ""));
        final PrintWriter printer = new PrintWriter(writer);
        t.printStackTrace(printer);
        printer.flush();
        log.info("Wrote error report for " + t);
    }

    /** Takes reports whatever {@link #setEnabled} says: an error in the application log. */
    public static final class Handler {
        private Handler() {
        }

        public void report(String text, Throwable t) {
            ApplicationLog.get().error("Error report: " + text.trim(), t);
        }

        /** A report given as text; -1 and null leave out exit code, title, time and attachment. */
        public void reportText(String text, int exitCode, @Nullable String title, long time, @Nullable File attachment) {
            ApplicationLog.get().error("Error report" + (title != null ? " '" + title + "'" : "")
                    + (time >= 0 ? " of " + new Date(time) : "") + (exitCode >= 0 ? " (exit code " + exitCode + ")" : "")
                    + (attachment != null ? " [" + attachment + "]" : "") + ": " + text.trim());
        }
    }
}
