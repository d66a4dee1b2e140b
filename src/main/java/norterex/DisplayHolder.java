package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the application's display, so that any thread can reach the UI thread through it.
 */
public final class DisplayHolder {
    private static volatile Display display;

    private DisplayHolder() {
    }

    public static void set(@Nullable Display value) {
        display = value;
    }

    @Nullable
    public static Display get() {
        return display;
    }
}
