package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the keys and values for the UI (colors, defaults of UI settings); no window reads them back yet.
 */
public class UiProperties {
    public void setDefault(@NotNull String key, @Nullable String value) {
    }

    public void setDefaultColor(@NotNull String key, @NotNull ColorValue color) {
        setDefault(key, color.toString());
    }

    public void remove(@NotNull String key) {
    }
}
