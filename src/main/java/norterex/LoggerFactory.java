/*
 * Looks up the named channel in LogChannels and casts it to Logger; a channel of another type
 * throws ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Another name for {@link LogChannels#get}.
 */
public final class LoggerFactory {
    private LoggerFactory() {
    }

    @NotNull
    public static Logger getLogger(@NotNull String name) {
        return (Logger) LogChannels.get(name);
    }
}
