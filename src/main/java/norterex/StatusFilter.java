package norterex;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/** How the working tree is read for a status: the file system that tells modes and times. */
public record StatusFilter(@NotNull FS fileSystem) {
    @NotNull
    public FS getFileSystem() {
        return fileSystem;
    }
}
