package norterex;

import org.jetbrains.annotations.NotNull;

/** Work that must run when the process ends, however it ends. */
public final class ShutdownHooks {
    public static void add(@NotNull Thread hook) {
        Runtime.getRuntime().addShutdownHook(hook);
    }
}
