package norterex;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies a theme file (UI property keys and their #rrggbb colors) to the display, where the
 * windows read it under the key "norterex.theme".
 */
public final class ThemeManager {
    private static final LogChannel LOG = LogChannels.get("norterex.theme");

    /** A null path applies no theme file: the windows use their built-in colors. UI thread only. */
    public void apply(@NotNull Display display, @Nullable String themeFile) {
        final Properties theme = new Properties();
        if (themeFile != null) {
            try (Reader reader = Files.newBufferedReader(Path.of(themeFile))) {
                theme.load(reader);
            }
            catch (IOException ex) {
                LOG.warn("Could not read theme file " + themeFile, ex);
            }
        }
        display.setData("norterex.theme", theme);
    }
}
