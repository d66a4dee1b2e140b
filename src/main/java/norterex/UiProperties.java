package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The defaults of the UI's keys (colors, UI settings), which the applied theme's values override.
 */
public class UiProperties {
    private final Map<String, String> values = new HashMap<>();

    public void setDefault(@NotNull String key, @Nullable String value) {
        values.put(key, value);
    }

    public void setDefaultColor(@NotNull String key, @NotNull ColorValue color) {
        setDefault(key, color.toString());
    }

    public void remove(@NotNull String key) {
        values.remove(key);
    }

    /** The theme's value (ThemeManager keeps it on the display) where it has the key, else the default. UI thread. */
    @Nullable
    public String get(@NotNull String key, @NotNull Display display) {
        return display.getData("norterex.theme") instanceof Properties theme && theme.containsKey(key)
            ? theme.getProperty(key) : values.get(key);
    }
}
