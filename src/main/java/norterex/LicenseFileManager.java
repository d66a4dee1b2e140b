package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface LicenseFileManager {
    void setSettingsDirectory(@NotNull File settingsDirectory);

    boolean isLicenseFile(@NotNull File file);

    /** Copies the licence into the settings directory if it verifies. */
    void installLicense(@NotNull File file) throws InvalidLicenseException, IOException;
}
