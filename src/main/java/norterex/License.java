package norterex;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/** What the user's licence says about updates. */
public interface License {
    /** The last release date its update period covers, or null for every release. */
    @Nullable
    Date getUpdatesUntil();

    /**
     * The licence in the store when asked: non-commercial use covers every release, another licence
     * in force the releases up to today, none covers no new release.
     */
    static License of(LicenseStore store, LicenseSettings settings) {
        return () -> store.getState(settings, true) != LicenseState.VALID ? new Date(0)
                : store.getLicenseInfo().isNonCommercial() ? null : new Date();
    }
}
