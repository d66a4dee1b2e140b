package norterex;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/** A StatusFilter as commands take it. */
public record StatusFilterAdapter(@NotNull StatusFilter filter) {
    @NotNull
    public FS getFileSystem() {
        return filter.getFileSystem();
    }
}
