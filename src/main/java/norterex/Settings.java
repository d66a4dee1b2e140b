/*
 * Static pass-throughs to AppProperties; each method forwards its arguments unchanged and returns
 * the result as is.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Another name for {@link AppProperties}.
 */
public class Settings {
    /**
     * Not instantiable; only the static methods are used.
     */
    private Settings() {
    }

    @Nullable
    public static String getValue(@NotNull String key) {
        return AppProperties.get(key);
    }

    public static boolean getBoolean(@NotNull String key, boolean def) {
        return AppProperties.getBoolean(key, def);
    }

    public static String getString(@NotNull String key, @Nullable String def) {
        return AppProperties.getString(key, def);
    }

    /**
     * min, max and def go straight to AppProperties.getInt, which decides how they bound the
     * value.
     */
    public static int getInt(@NotNull String key, int min, int max, int def) {
        return AppProperties.getInt(key, min, max, def);
    }
}
