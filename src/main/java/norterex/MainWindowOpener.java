package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MainWindowOpener {
    /** Opens a main window, at the repository when one is given. */
    public static void open(@NotNull MainWindowService mainWindowService, @Nullable String repository) {
        mainWindowService.open(repository, false);
    }
}
