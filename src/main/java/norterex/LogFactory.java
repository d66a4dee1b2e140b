/*
 * Gets the named log channel and casts it to Logger.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Another name for {@link LogChannels#get}.
 */
public final class LogFactory {
    private LogFactory() {
    }

    @NotNull
    public static Logger getLogger(@NotNull String name) {
        return (Logger) LogChannels.get(name);
    }
}
