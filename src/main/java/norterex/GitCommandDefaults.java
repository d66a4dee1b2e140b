package norterex;

import org.jetbrains.annotations.NotNull;

/** The defaults of Git commands from the settings, published for the code that runs commands. */
public final class GitCommandDefaults {
    private static volatile CommandDefaults defaults;


    /** Null until start-up sets them. */
    public static CommandDefaults get() {
        return defaults;
    }

    public static void set(@NotNull CommandDefaults commandDefaults) {
        defaults = commandDefaults;
    }
}
