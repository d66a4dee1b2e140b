/*
 * Holds one process-wide LogChannel that set() replaces; until set() is called, get() falls back
 * to the norterex.system channel.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The channel for application-wide messages.
 */
public final class ApplicationLog {
    private static volatile LogChannel log;

    private ApplicationLog() {
    }

    public static void set(@NotNull LogChannel channel) {
        log = channel;
    }

    @NotNull
    public static LogChannel get() {
        // Read once into a local, so the null check and the return see the same value.
        final LogChannel current = log;
        return current != null ? current : LogChannels.get("norterex.system");
    }
}
