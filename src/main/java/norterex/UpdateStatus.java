package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/** Whether a downloaded build waits in the download location, with the licence that must allow it. */
public record UpdateStatus(File downloadLocation, License license) {
    public record Pending(DownloadedUpdate info, License license) {
    }

    /** The newest complete download ("&lt;build&gt;.control" is written last), or null. */
    @Nullable
    public Pending getPending() {
        DownloadedUpdate newest = null;
        for (File file : FileUtils.listFiles(downloadLocation)) {
            try {
                final ControlFile control = file.getName().endsWith(".control") ? ControlFile.read(file) : null;
                if (control != null && (newest == null || control.getBuild() > newest.getBuild())) {
                    newest = new DownloadedUpdate(control.getBuild(), control.getMajorVersion(), control.getReleaseDate());
                }
            } catch (IOException e) {
                UpdaterLog.getLogger().warn("Ignoring damaged download " + file, e);
            }
        }
        return newest != null ? new Pending(newest, license) : null;
    }
}
