package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LicenseStateProvider {
    /** updateInfo: let the provider's LicenseInfo follow the state found. */
    @NotNull
    LicenseState getState(@NotNull LicenseSettings settings, boolean updateInfo);

    /** The stored licence as the licence server issued it, or null if there is none. */
    @Nullable
    byte[] getCachedResponse();
}
