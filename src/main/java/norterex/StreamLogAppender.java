package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.PrintStream;

/**
 * Writes log lines that pass its threshold to a stream.
 */
public final class StreamLogAppender {
    private final PrintStream stream;
    private final LogThreshold threshold;

    public StreamLogAppender(@NotNull PrintStream stream, @NotNull LogThreshold threshold) {
        this.stream = stream;
        this.threshold = threshold;
    }

    void append(LogThreshold level, String line, @Nullable Throwable t) {
        if (level.compareTo(threshold) < 0) {
            return;
        }
        // One lock per stream keeps a line and its stack trace together.
        synchronized (stream) {
            stream.println(line);
            if (t != null) {
                t.printStackTrace(stream);
            }
            stream.flush();
        }
    }
}
