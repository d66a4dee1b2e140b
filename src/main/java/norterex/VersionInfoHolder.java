package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The version of the running application, for code that is not handed one.
 */
public final class VersionInfoHolder {
    @Nullable
    private static volatile VersionInfo versionInfo;

    private VersionInfoHolder() {
    }

    public static void set(@Nullable VersionInfo info) {
        versionInfo = info;
    }

    @Nullable
    public static VersionInfo get() {
        return versionInfo;
    }
}
