package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;
import java.util.Properties;

/**
 * Application properties: the values of norterex.properties, overridden by system properties.
 */
public final class AppProperties {
    public static final String USER_HOME = System.getProperty("user.home");
    public static final String USER_NAME = System.getProperty("user.name");

    private static volatile Properties fileProperties = new Properties();

    private AppProperties() {
    }

    /**
     * Sets the values read from the properties file; system properties still win.
     */
    public static void load(@NotNull Properties properties) {
        fileProperties = (Properties) properties.clone();
    }

    /**
     * Keys are used as written, in the file and as system properties alike, so a name is its
     * own key.
     */
    @NotNull
    public static String getKey(@NotNull String name) {
        return name;
    }

    @Nullable
    public static String get(@NotNull String key) {
        final String value = System.getProperty(key);
        return value != null ? value : fileProperties.getProperty(key);
    }

    public static String getString(@NotNull String key, @Nullable String def) {
        final String value = get(key);
        return value != null ? value : def;
    }

    /**
     * Only "true" and "false" (any case) count; anything else gives the default.
     */
    public static boolean getBoolean(@NotNull String key, boolean def) {
        final String value = get(key);
        if (value == null) {
            return def;
        }
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            default -> def;
        };
    }

    public static boolean isEnabled(@NotNull String key, boolean def) {
        return getBoolean(key, def);
    }

    /**
     * A value that is no integer gives the default; one outside min..max is clamped.
     */
    public static int getInt(@NotNull String key, int min, int max, int def) {
        final String value = get(key);
        if (value == null) {
            return def;
        }
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
