/*
 * Static volatile holders that start from defaults and are replaced by init. getJvmArgs needs init
 * to have run first.
 */
package norterex;

/** The updater's log channel, the running build, and the updater program's JVM arguments and main class. */
public class UpdaterLog {
    private static volatile LogChannel logger = LogChannels.get("norterex.update");
    private static volatile int build = VersionInfo.getInstance().getBuild();
    /**
     * Null until init runs; unlike logger and build, it has no default.
     */
    private static volatile String updaterMainClass;

    public static void init(VersionInfo version, LogChannel log, String mainClass) {
        // The three fields are written one by one, so a concurrent reader may briefly see the new
        // build with the old logger.
        build = version.getBuild();
        logger = log;
        updaterMainClass = mainClass;
    }

    public static LogChannel getLogger() {
        return logger;
    }

    public static int getBuild() {
        return build;
    }

    /**
     * For a main class M this returns "-Djava.awt.headless=true M".
     */
    public static String getJvmArgs() {
        if (updaterMainClass == null) {
            throw new IllegalStateException("UpdaterSetup.init was not called");
        }
        return "-Djava.awt.headless=true " + updaterMainClass;
    }
}
