package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "theme" is auto (follow the system), light or dark; "theme.fileEnabled" applies the theme file
 * also when a fixed theme is chosen.
 */
public final class ThemeSettings {
    private final SettingsData data;

    public ThemeSettings(@NotNull SettingsData data) {
        this.data = data;
    }

    @NotNull
    public String getTheme() {
        return data.get("theme") instanceof String theme ? theme : "auto";
    }

    public boolean isThemeFileEnabled() {
        return Boolean.TRUE.equals(data.get("theme.fileEnabled"));
    }
}
