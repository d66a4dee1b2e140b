/*
 * Gets the named log channel and casts it to Logger, as LogFactory does.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Another name for {@link LogChannels#get}.
 */
public final class LogRegistry {
    private LogRegistry() {
    }

    @NotNull
    public static Logger getLog(@NotNull String name) {
        return (Logger) LogChannels.get(name);
    }
}
