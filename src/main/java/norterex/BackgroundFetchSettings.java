package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "backgroundFetch.enabled": off until the user turns it on, since it contacts every remote.
 */
public final class BackgroundFetchSettings {
    private final SettingsData data;

    public BackgroundFetchSettings(@NotNull SettingsData data) {
        this.data = data;
    }

    public boolean isEnabled() {
        return Boolean.TRUE.equals(data.get("backgroundFetch.enabled"));
    }

    public void setEnabled(boolean enabled) {
        data.set("backgroundFetch.enabled", enabled);
    }
}
