package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keys and values for the UI (colors, defaults of UI settings). Read from several threads, so
 * access is synchronized.
 */
public class UiProperties {
    private final Map<String, String> values = new HashMap<>();

    public synchronized void setDefault(@NotNull String key, @Nullable String value) {
        if (value == null) {
            values.remove(key);
        }
        else {
            values.put(key, value);
        }
    }

    public void setDefaultColor(@NotNull String key, @NotNull ColorValue color) {
        setDefault(key, color.toString());
    }

    public synchronized void remove(@NotNull String key) {
        values.remove(key);
    }

    @Nullable
    public synchronized String get(@NotNull String key) {
        return values.get(key);
    }
}
