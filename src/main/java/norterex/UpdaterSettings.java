package norterex;

import java.io.File;

/** Where the update check downloads a build. */
public final class UpdaterSettings {
    public File getDownloadLocation() {
        return UpdaterPaths.getSourceDirectory(ProductInfo.getShortName(), ProductInfo.getEdition());
    }
}
