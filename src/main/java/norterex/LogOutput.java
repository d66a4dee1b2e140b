package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Formats log records and hands them to the appenders. Until the first appender is added,
 * warnings and errors go to System.err, so nothing is lost before logging is set up.
 */
public final class LogOutput {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private final List<StreamLogAppender> appenders =
            new CopyOnWriteArrayList<>(List.of(new StreamLogAppender(System.err, LogThreshold.WARN)));
    private boolean configured;

    LogOutput() {
    }

    public synchronized void addAppender(@NotNull StreamLogAppender appender) {
        if (!configured) {
            appenders.clear();
            configured = true;
        }
        appenders.add(appender);
    }

    public void write(@NotNull LogThreshold level, @NotNull String channel, String message, @Nullable Throwable t) {
        final String line = TIME.format(LocalDateTime.now()) + " " + level + " [" + Thread.currentThread().getName()
                + "] " + channel + ": " + message;
        for (StreamLogAppender appender : appenders) {
            appender.append(level, line, t);
        }
    }
}
