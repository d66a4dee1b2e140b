package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Another name for {@link LogChannels#get}.
 */
public final class Loggers {
    private Loggers() {
    }

    @NotNull
    public static Logger2 get(@NotNull String name) {
        return (Logger2) LogChannels.get(name);
    }
}
