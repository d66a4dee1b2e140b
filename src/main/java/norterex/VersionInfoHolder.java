package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Takes the version of the running application at the start; no code reads it back yet.
 */
public final class VersionInfoHolder {
    private VersionInfoHolder() {
    }

    public static void set(@Nullable VersionInfo info) {
    }
}
