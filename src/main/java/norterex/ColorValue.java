package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A color setting as it is stored in the UI properties.
 */
public final class ColorValue {
    /** Use the widget's own default color. */
    public static final ColorValue DEFAULT = new ColorValue("default");

    private final String text;

    private ColorValue(@NotNull String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
