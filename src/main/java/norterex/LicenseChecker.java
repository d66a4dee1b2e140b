package norterex;

import java.util.Date;

/** Whether a licence allows installing a release; one of unknown date only if it covers all. */
public final class LicenseChecker {
    private LicenseChecker() {
    }

    public static boolean isUpgradeAllowed(License license, Date releaseDate) {
        final Date until = license.getUpdatesUntil();
        return until == null || releaseDate != null && !releaseDate.after(until);
    }
}
