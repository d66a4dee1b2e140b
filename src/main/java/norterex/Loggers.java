/*
 * Looks up the named channel in LogChannels and casts it to Logger, so other channel types throw
 * ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Another name for {@link LogChannels#get}.
 */
public final class Loggers {
    private Loggers() {
    }

    @NotNull
    public static Logger get(@NotNull String name) {
        return (Logger) LogChannels.get(name);
    }
}
