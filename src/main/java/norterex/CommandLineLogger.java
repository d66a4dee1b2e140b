package norterex;

/** Logs a command about to run, to be checked while the updater waits before executing. */
public record CommandLineLogger(String command) {
    public void log() {
        UpdaterLog.getLogger().info("About to execute: " + command);
    }
}
