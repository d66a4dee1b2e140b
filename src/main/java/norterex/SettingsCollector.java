package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Something whose settings can be written out as a YAML map.
 */
public interface SettingsCollector {
    /** Puts the settings into target, in the order they should be written. */
    void collectInto(@NotNull Map<String, Object> target);
}
