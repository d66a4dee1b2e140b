package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Log windows as commands see them: they open one for a target, which they then keep refreshed. */
public interface Refresher {
    void open(@NotNull LogTarget target, @Nullable CommitId start);
}
