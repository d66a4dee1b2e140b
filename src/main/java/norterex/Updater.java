package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/** Start-up's view of {@link InstallationUpdater}: the housekeeping after an update run, and the install of a download. */
public final class Updater {
    private final File updaterDirectory;

    public Updater(File updaterDirectory) {
        this.updaterDirectory = updaterDirectory;
    }

    public static File getUpdaterDirectory() {
        return InstallationUpdater.getDefaultUpdaterDirectory();
    }

    /** True once after an update that needed elevation. */
    public static boolean wasUpdateInstalled(File updaterDirectory) {
        return InstallationUpdater.consumeElevationCheck(updaterDirectory);
    }

    public static File getLogDirectory(File updaterDirectory) {
        return InstallationUpdater.getUpdaterDirectory(updaterDirectory);
    }

    /** Copies the last run's log to updaterLog and cleans up; whether the run succeeded, null if none. */
    @Nullable
    public static Boolean readUpdateResult(File updaterLog, File logDirectory) {
        return InstallationUpdater.cleanUpDirectory(updaterLog, logDirectory);
    }

    /**
     * Installs the pending build if newer than the running one and the licence allows it; then the
     * application ends (on Windows the updater restarts it).
     *
     * @return true when the update took over; false when the caller goes on with the continuation
     */
    public boolean installPendingUpdate(File downloadLocation, Runnable continuation, VersionInfo version,
                                        @Nullable UpdateStatus.Pending pending, UiErrorHandler errorHandler) {
        if (pending == null) {
            return false;
        }
        UpdaterLog.getLogger().info("Build " + pending.info().getBuild() + " waits; update cache " + updaterDirectory);
        final boolean[] shutDown = {false}; // the install failed, or the updater restarts us
        final boolean started = new InstallationUpdater(task -> new Thread(task, "norterex-updater-launch").start())
                .runUpgradeIfAvailable(new UpdateSource(downloadLocation, pending.info()), () -> {
                    shutDown[0] = true;
                    Ui.shutdown();
                }, new InstallationBuild(version.getBuild(), version.getVersion().split("\\.", 2)[0]),
                pending.license(), errorHandler::handle);
        if (started && !shutDown[0]) {
            if (!Platform.isWindows()) {
                UpdateMessages.showManualInfo("updaterStarted", InstallationUpdater.installationUpdateTitle,
                        "The update is being installed.", "Start " + ProductInfo.getDisplayName() + " again in a minute.",
                        true, true);
            }
            Ui.shutdown();
        }
        return started;
    }
}
