package norterex;

/** Who follows which settings category; no category is announced as changed yet (no settings dialog). */
public final class SettingsRegistry {
    public void addListener(String category, SettingsListener listener) {
    }

    public void removeListener(SettingsListener listener) {
    }
}
