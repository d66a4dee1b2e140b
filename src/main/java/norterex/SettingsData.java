package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The values of one settings file, keyed by top-level name, with a flag telling whether they
 * differ from what was read. All access holds this object's lock.
 */
public class SettingsData implements SettingsCollector, LockedSettings {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private boolean changed;

    /** Replaces the values with the file's map. Keys must be strings. */
    public synchronized void load(@NotNull Map<?, ?> map) {
        final Map<String, Object> loaded = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (!(entry.getKey() instanceof String key)) {
                throw new IllegalArgumentException("Settings key is not a string: " + entry.getKey());
            }
            loaded.put(key, entry.getValue());
        }
        values.clear();
        values.putAll(loaded);
        changed = false;
    }

    /**
     * Fills in defaults for absent keys. Filling one in marks the settings changed: the file
     * lacks that value, so the next checked save writes it.
     */
    public synchronized void merge(@NotNull SettingsDefaults defaults) {
        for (Map.Entry<String, Object> entry : defaults.values.entrySet()) {
            if (!values.containsKey(entry.getKey())) {
                values.put(entry.getKey(), entry.getValue());
                changed = true;
            }
        }
    }

    @Nullable
    public synchronized Object get(@NotNull String key) {
        return values.get(key);
    }

    /** Sets a value; a value different from the current one marks the settings changed. */
    public synchronized void set(@NotNull String key, @Nullable Object value) {
        if (!Objects.equals(values.put(key, value), value)) {
            changed = true;
        }
    }

    public synchronized boolean isChanged() {
        return changed;
    }

    @Override
    public synchronized void collectInto(@NotNull Map<String, Object> target) {
        target.putAll(values);
    }

    @Override
    public synchronized <T> T withLock(@NotNull Supplier<T> action) {
        return action.get();
    }
}
