/*
 * Stores the update-check mode and the last checked version as plain strings in SettingsData under
 * two fixed keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "updateCheck.mode" (an UpdateCheckMode) and "updateCheck.checkedFor", the version the start-up
 * check last ran for.
 */
public final class UpdateCheckSettings {
    private final SettingsData data;

    public UpdateCheckSettings(@NotNull SettingsData data) {
        this.data = data;
    }

    @NotNull
    public UpdateCheckMode getMode() {
        // A missing or unknown stored name, such as null or "auto", matches no constant and falls
        // back to UNDECIDED.
        for (UpdateCheckMode mode : UpdateCheckMode.values()) {
            if (mode.name().equals(data.get("updateCheck.mode"))) {
                return mode;
            }
        }
        return UpdateCheckMode.UNDECIDED;
    }

    public void setMode(@NotNull UpdateCheckMode mode) {
        data.set("updateCheck.mode", mode.name());
    }

    public boolean wasCheckedFor(@NotNull VersionInfo version) {
        // An exact string match; once a new version runs, this is false until setCheckedFor stores
        // that version.
        return version.getVersion().equals(data.get("updateCheck.checkedFor"));
    }

    public void setCheckedFor(@NotNull VersionInfo version) {
        data.set("updateCheck.checkedFor", version.getVersion());
    }
}
