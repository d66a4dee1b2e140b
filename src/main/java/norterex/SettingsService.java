package norterex;

import org.jetbrains.annotations.Nullable;

/** The settings (preferences) dialog; callable from any thread. */
public interface SettingsService {
    /** @param page the page to show first, or null for the default one */
    void show(@Nullable String page);
}
