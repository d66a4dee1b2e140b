package norterex;

/**
 * A build of another major version needs its own licence, so it is not installed automatically
 * (the licence's update period is checked before, by {@link LicenseChecker}).
 */
public final class UpdateLicenseCheck {
    private final DownloadedUpdate updateInfo;

    public UpdateLicenseCheck(InstallationUpdater installer, DownloadedUpdate updateInfo, Integer build,
                              ErrorHandler errorHandler) {
        this.updateInfo = updateInfo;
    }

    public boolean check() {
        final String running = VersionInfo.getInstance().getVersion().split("\\.", 2)[0];
        if (running.equals(updateInfo.getMajorVersion())) {
            return true;
        }
        UpdaterLog.getLogger().warn("Build " + updateInfo.getBuild() + " is major version " + updateInfo.getMajorVersion()
                + ", which needs its own licence and is installed by hand");
        return false;
    }
}
