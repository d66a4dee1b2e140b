package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The threshold of every channel that has none of its own.
 */
public final class LogThresholds {
    private static volatile LogThreshold defaultThreshold = LogThreshold.DEFAULT;

    private LogThresholds() {
    }

    public static void setDefault(@NotNull LogThreshold threshold) {
        defaultThreshold = threshold;
    }

    @NotNull
    static LogThreshold getDefault() {
        return defaultThreshold;
    }
}
