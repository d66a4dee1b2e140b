package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * YAML settings files on disk.
 */
public final class YamlSettings {
    private YamlSettings() {
    }

    /** Merges the defaults file into the target file; the same operation as SettingsFile.applyDefaults. */
    public static void replace(@NotNull Path defaults, @NotNull Path target) {
        SettingsFile.applyDefaults(defaults, target);
    }
}
