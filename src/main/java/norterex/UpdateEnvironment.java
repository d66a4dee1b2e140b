package norterex;

import java.io.File;

/** Where a build found by the update check is downloaded to ({@link UpdaterSettings#getDownloadLocation}). */
public record UpdateEnvironment(File getDownloadLocation) {
}
