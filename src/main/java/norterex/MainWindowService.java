package norterex;

import com.miratra.norterex.StartRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The main (project) windows; callable from any thread. */
public interface MainWindowService {
    /** Runs a log, blame or investigate request directly; false when it could not. */
    boolean perform(@NotNull String destination, @NotNull StartRequest request, @NotNull SubProgress progress);

    /** Opens a main window, at the repository or URL when one is given. */
    void open(@Nullable String destination, boolean showLog);
}
