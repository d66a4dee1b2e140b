package norterex;

import java.util.Locale;

/**
 * Applies the system properties {@code log4j.<channel>=DEBUG|INFO|WARN|ERROR} to the channels
 * that exist at {@link #init()} and to those created later.
 */
public final class LogSetup {
    private static volatile boolean initialized;

    private LogSetup() {
    }

    public static void init() {
        initialized = true;
        LogChannels.forEach(LogSetup::configure);
    }

    static void configure(LogChannel channel) {
        if (!initialized) {
            return;
        }
        final String value = System.getProperty("log4j." + channel.getName());
        if (value == null) {
            return;
        }
        try {
            channel.setThreshold(LogThreshold.valueOf(value.trim().toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException e) {
            channel.warn("Unknown log level '" + value + "' ignored");
        }
    }
}
