package norterex;

import com.miratra.norterex.UsageStatistics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Tells at start-up when a stored licence file is present but not used because it does not verify. */
public final class LicenseCheck implements LicenseServerAnswer {
    private final LicenseStateProvider provider;

    public LicenseCheck(@NotNull LicenseStateProvider provider, @NotNull UsageStatistics statistics) {
        this.provider = provider;
    }

    @Override
    @Nullable
    public String getMessage() {
        final byte[] license = provider.getCachedResponse();
        if (license == null) {
            return null;
        }
        try {
            LicenseStore.checkSignature(license);
            return null;
        }
        catch (InvalidLicenseException ex) {
            return "The licence file in the settings directory is not used. " + ex.getMessage();
        }
    }
}
