package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/** A downloaded build, by its control file in the download location. */
public final class UpdateSource {
    /** installation.update.force: install the build even when it is not newer. */
    public static boolean forceUpdate = Settings.getBoolean("installation.update.force", false);

    private final DownloadedUpdate updateInfo;
    private final File controlFile;

    public interface Callback {
        void run(@Nullable String releaseNotesUrl, String majorVersion, int build);
    }

    public UpdateSource(File downloadLocation, DownloadedUpdate updateInfo) {
        this.updateInfo = updateInfo;
        this.controlFile = UpdaterPaths.findBuildFile(downloadLocation, updateInfo.getBuild());
    }

    public DownloadedUpdate getUpdateInfo() {
        return updateInfo;
    }

    /** The licence does not allow the build: it is dropped. */
    public void cancel() {
        FileUtils.deleteQuietly(controlFile);
    }

    /** Hands the build to the callback once: met again, the earlier try failed, and so it is marked. */
    public boolean runUpdate(Callback callback) {
        try {
            if (!new File(controlFile.getPath() + ".tried").createNewFile()) {
                UpdaterLog.getLogger().warn("Build " + updateInfo.getBuild() + " failed to install before");
                markFailed();
                return false;
            }
        } catch (IOException e) {
            UpdaterLog.getLogger().warn(e.getMessage(), e);
            return false;
        }
        callback.run(null, updateInfo.getMajorVersion(), updateInfo.getBuild());
        return true;
    }

    /** The control file gets the suffix ".failed", so the build is not offered again. */
    public void markFailed() {
        if (!controlFile.renameTo(new File(controlFile.getPath() + ".failed"))) {
            UpdaterLog.getLogger().warn("Could not mark " + controlFile + " as failed");
        }
    }
}
