/*
 * Reads and writes boolean settings kept as properties in the file that getSettingsFile() names.
 * Each get and set reads the whole file again, so no value is cached between calls. A set then
 * rewrites the whole file with that one key changed.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * Settings kept as properties in one file; a change is written at once. Not the application's
 * com.miratra.norterex.SettingsStore.
 */
public interface SettingsStore {
    @NotNull
    File getSettingsFile();

    default boolean getBoolean(@NotNull String key, boolean defaultValue) {
        final String value = load().getProperty(key);
        // Boolean.parseBoolean gives true only for "true" in any case, so any other stored text
        // reads as false rather than as the default.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    default void setBoolean(@NotNull String key, boolean value) {
        final Properties properties = load();
        properties.setProperty(key, String.valueOf(value));
        // The parent directory may not exist before the first save. The result of mkdirs is
        // ignored, so a failure shows up as the stream's IOException.
        getSettingsFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(getSettingsFile())) {
            properties.store(out, null);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Properties load() {
        final Properties properties = new Properties();
        // A file that does not exist reads as no properties, so getBoolean returns its default.
        if (getSettingsFile().isFile()) {
            try (InputStream in = new FileInputStream(getSettingsFile())) {
                properties.load(in);
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return properties;
    }
}
