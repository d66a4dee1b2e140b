package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Default values of a settings file, filled into loaded settings where a key is absent.
 */
public class SettingsDefaults {
    final Map<String, Object> values;

    public SettingsDefaults(@NotNull Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }
}
