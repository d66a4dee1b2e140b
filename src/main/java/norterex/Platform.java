/*
 * Answers OS questions from os.name, read once at class load and lower-cased with the root locale
 * so the prefix tests ignore case; a missing property matches no OS.
 */
package norterex;

import java.util.Locale;

/**
 * The operating system and architecture the JVM runs on.
 */
public final class Platform {
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private Platform() {
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    public static boolean isMacOs() {
        return isMac();
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean is64Bit() {
        // Any os.arch containing "64", such as "amd64" or "aarch64", counts as 64-bit; every other
        // value, including a missing one, makes is32Bit true.
        return System.getProperty("os.arch", "").contains("64");
    }

    public static boolean is32Bit() {
        return !is64Bit();
    }
}
