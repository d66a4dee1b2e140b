package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * One channel per name, all writing to one output.
 */
public final class LogChannels {
    private static final Map<String, Logger> channels = new HashMap<>();
    private static final LogOutput output = new LogOutput();

    private LogChannels() {
    }

    @NotNull
    public static synchronized LogChannel get(@NotNull String name) {
        return channels.computeIfAbsent(name, n -> {
            final Logger channel = new Logger(n);
            LogSetup.configure(channel);
            return channel;
        });
    }

    @NotNull
    public static LogOutput getOutput() {
        return output;
    }

    /** Holds the same lock as {@link #get}, so no channel created meanwhile is missed. */
    static synchronized void forEach(Consumer<LogChannel> action) {
        channels.values().forEach(action);
    }
}
