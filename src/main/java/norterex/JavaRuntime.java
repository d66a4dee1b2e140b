package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The running Java version.
 */
public final class JavaRuntime {
    private JavaRuntime() {
    }

    public static String getVersion() {
        return System.getProperty("java.version");
    }

    /**
     * @param version e.g. "1.8" or "11"; the old "1.x" form means x
     */
    public static boolean isAtLeast(@NotNull String version) {
        return Versions.compare(String.valueOf(Runtime.version().feature()), feature(version)) >= 0;
    }

    private static String feature(String version) {
        return version.startsWith("1.") ? version.substring(2) : version;
    }
}
