/*
 * Writes a message to the shared output of LogChannels, together with its level, the channel's
 * name and any throwable, but only when the level reaches the threshold. That threshold is the
 * channel's own, or the LogThresholds default while none is set. Every level method goes through
 * log, which checks isEnabled first.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named logger; what passes its threshold goes to the shared {@link LogOutput}.
 */
public class LogChannel {
    private final String name;
    /**
     * Volatile, so a threshold set on one thread is seen by loggers on other threads without a
     * lock; null means the default applies.
     */
    @Nullable
    private volatile LogThreshold threshold;

    public LogChannel(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /**
     * @param threshold null falls back to the default of {@link LogThresholds}
     */
    public void setThreshold(@Nullable LogThreshold threshold) {
        this.threshold = threshold;
    }

    public boolean isDebugEnabled() {
        return isEnabled(LogThreshold.DEBUG);
    }

    public void debug(String message) {
        log(LogThreshold.DEBUG, message, null);
    }

    public void debug(String message, Throwable t) {
        log(LogThreshold.DEBUG, message, t);
    }

    public void info(String message) {
        log(LogThreshold.INFO, message, null);
    }

    public void info(String message, Throwable t) {
        log(LogThreshold.INFO, message, t);
    }

    public void warn(String message) {
        log(LogThreshold.WARN, message, null);
    }

    public void warn(String message, Throwable t) {
        log(LogThreshold.WARN, message, t);
    }

    public void error(String message) {
        log(LogThreshold.ERROR, message, null);
    }

    public void error(String message, Throwable t) {
        log(LogThreshold.ERROR, message, t);
    }

    /**
     * Logs at ERROR, using the throwable's toString as the text, which gives its class name and
     * message.
     */
    public void logException(@NotNull Throwable t) {
        log(LogThreshold.ERROR, String.valueOf(t), t);
    }

    private boolean isEnabled(LogThreshold level) {
        // Read once into a local, so a concurrent setThreshold cannot change it between the null
        // check and the comparison.
        final LogThreshold current = threshold;
        return level.compareTo(current != null ? current : LogThresholds.getDefault()) >= 0;
    }

    void log(LogThreshold level, String message, @Nullable Throwable t) {
        if (isEnabled(level)) {
            LogChannels.getOutput().write(level, name, message, t);
        }
    }
}
