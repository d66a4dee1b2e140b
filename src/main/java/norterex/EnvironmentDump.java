/*
 * Writes system properties, environment variables, class path entries and runtime facts to a log
 * channel, one info line each. Properties and environment variables are copied into a TreeMap so
 * that they appear in key order. They then pass through logEntries, which masks the values of keys
 * that look secret when detail is NORMAL.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the process environment to a log channel, one line per entry.
 */
public final class EnvironmentDump {
    private EnvironmentDump() {
    }

    public static void logSystemProperties(@NotNull LogChannel log, @NotNull LogDetail detail) {
        final Map<String, String> sorted = new TreeMap<>();
        // Properties holds Objects, so String.valueOf turns each key and value into text before
        // sorting.
        System.getProperties().forEach((k, v) -> sorted.put(String.valueOf(k), String.valueOf(v)));
        log.info("System properties:");
        logEntries(log, sorted, detail);
    }

    public static void logEnvironmentVariables(@NotNull LogChannel log, @NotNull LogDetail detail) {
        // The TreeMap copy sorts variables by name, as it does for properties.
        logEntries(log, new TreeMap<>(System.getenv()), detail);
    }

    public static void logClassPath(@NotNull ClassLoader loader, @NotNull LogChannel log, @NotNull LogDetail detail) {
        log.info("Class path:");
        // The JDK's application loader is no URLClassLoader; its path is java.class.path.
        if (loader instanceof URLClassLoader urlLoader) {
            for (URL url : urlLoader.getURLs()) {
                log.info("  " + url);
            }
        } else {
            // Entries are split on the platform's path separator; an unset property yields one
            // empty entry.
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                log.info("  " + entry);
            }
        }
    }

    public static void logRuntimeInfo(@NotNull LogChannel log, @NotNull LogDetail detail) {
        log.info("Java: " + System.getProperty("java.vendor") + " " + System.getProperty("java.version")
                + " (" + System.getProperty("java.vm.name") + ")");
        log.info("OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version")
                + " (" + System.getProperty("os.arch") + ")");
    }

    private static void logEntries(LogChannel log, Map<String, String> entries, LogDetail detail) {
        // Each entry becomes one line indented two spaces, as key=value or key=*** when masked.
        entries.forEach((key, value) -> log.info("  " + key + "=" + (isSecret(key, detail) ? "***" : value)));
    }

    private static boolean isSecret(String key, LogDetail detail) {
        final String upperKey = key.toUpperCase(Locale.ROOT);
        // Upper-casing with Locale.ROOT keeps matching independent of the user's locale: at
        // NORMAL, db_password becomes DB_PASSWORD, contains PASSWORD and prints as ***. At any
        // other detail every value is printed.
        return detail == LogDetail.NORMAL
                && (upperKey.contains("PASSWORD") || upperKey.contains("TOKEN") || upperKey.contains("SECRET") || upperKey.contains("PASSWD"));
    }
}
