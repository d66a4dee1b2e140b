package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The licence of this settings root: the choice kept in the LicenseSettings and, for a registered
 * user, the licence file "license" in the settings directory, which counts only if it verifies.
 */
public final class LicenseStore implements LicenseFileManager, LicenseStateProvider {
    private static final LogChannel LOG = LogChannels.get("norterex.license");

    private volatile File settingsDirectory;
    private volatile LicenseInfo info = new LicenseInfo(null);

    private LicenseStore() {
    }

    /** The licence lives in the settings directory; nothing is read from the defaults or the version. */
    @NotNull
    public static LicenseStore create(@NotNull File defaultsRoot, @NotNull VersionInfo version) {
        return new LicenseStore();
    }

    /**
     * A licence verifies only against the public key of its issuer that the program ships. This
     * build ships none, so no licence file or server answer verifies, and none is accepted.
     */
    static void checkSignature(@NotNull byte[] signed) throws InvalidLicenseException {
        throw new InvalidLicenseException("This build has no key to verify licences with, so the licence cannot be accepted.");
    }

    @Override
    public void setSettingsDirectory(@NotNull File settingsDirectory) {
        this.settingsDirectory = settingsDirectory;
    }

    @Override
    public boolean isLicenseFile(@NotNull File file) {
        return file.isFile() && file.length() > 0;
    }

    @Override
    public void installLicense(@NotNull File file) throws InvalidLicenseException, IOException {
        install(Files.readAllBytes(file.toPath()));
    }

    void install(@NotNull byte[] license) throws InvalidLicenseException, IOException {
        checkSignature(license);
        Files.write(licenseFile().toPath(), license);
    }

    @Override
    @NotNull
    public LicenseState getState(@NotNull LicenseSettings settings, boolean updateInfo) {
        final LicenseSettings.Choice choice = settings.getChoice();
        LicenseState state = LicenseState.NONE;
        if (choice == LicenseSettings.Choice.NON_COMMERCIAL) {
            state = LicenseState.VALID;
        }
        else if (choice == LicenseSettings.Choice.EVALUATION) {
            state = settings.isEvaluationRunning(LocalDate.now()) ? LicenseState.VALID : LicenseState.EVALUATION_EXPIRED;
        }
        else if (choice == LicenseSettings.Choice.REGISTERED) {
            state = LicenseState.UNVERIFIED;
            final byte[] license = getCachedResponse();
            try {
                if (license != null) {
                    checkSignature(license);
                    state = LicenseState.VALID;
                }
            }
            catch (InvalidLicenseException ex) {
                LOG.warn("Licence file not accepted: " + ex.getMessage());
            }
        }
        if (updateInfo) {
            info = new LicenseInfo(state == LicenseState.VALID ? choice : null);
        }
        return state;
    }

    @Override
    @Nullable
    public byte[] getCachedResponse() {
        try {
            return licenseFile().isFile() ? Files.readAllBytes(licenseFile().toPath()) : null;
        }
        catch (IOException ex) {
            LOG.warn("Could not read " + licenseFile(), ex);
            return null;
        }
    }

    @NotNull
    public LicenseInfo getLicenseInfo() {
        return info;
    }

    /** Review licences are registered licences marked so; without a verified licence there is none. */
    public boolean isReview() {
        return false;
    }

    @NotNull
    private File licenseFile() {
        return new File(settingsDirectory, "license");
    }
}
