package norterex;

import com.miratra.norterex.UsageStatistics;
import org.jetbrains.annotations.NotNull;

/**
 * Joins the licence store and the usage statistics for the verifier. The statistics take the
 * licence once it is settled (UsageStatistics.init), so there is nothing to track before.
 */
public final class LicenseUsageTracker {
    public LicenseUsageTracker(@NotNull LicenseStore store, @NotNull UsageStatistics statistics) {
    }
}
