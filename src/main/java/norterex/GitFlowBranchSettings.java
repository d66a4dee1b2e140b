/*
 * Holds Git-Flow branch display options: an enabled flag fixed at construction, and a
 * showRemoteOnly flag that is read from the settings store (default true) and written back on
 * every change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class GitFlowBranchSettings {

    @NotNull
    private final SettingsStore settings;
    private final boolean enabled;
    private boolean showRemoteOnly;

    public GitFlowBranchSettings(boolean enabled, @NotNull SettingsStore settings) {
        this.enabled = enabled;
        this.showRemoteOnly = settings.getBoolean("branches.git.flow.showRemoteOnly", true);
        this.settings = settings;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShowRemoteOnly() {
        return showRemoteOnly;
    }

    public void setShowRemoteOnly(boolean showRemoteOnly) {
        this.showRemoteOnly = showRemoteOnly;
        // Writes through so the store and the field stay in step; the key must match the one read
        // in the constructor.
        settings.setBoolean("branches.git.flow.showRemoteOnly", showRemoteOnly);
    }

}
