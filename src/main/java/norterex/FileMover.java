/*
 * Moves a file over another, atomically where possible.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Another name for {@link FileUtils#moveFile}. */
public final class FileMover {
    private FileMover() {
    }

    public static void move(@NotNull Path source, @NotNull Path target) throws IOException {
        // Falls back to a replacing move when atomic moves are unsupported.
        FileUtils.moveFile(source, target);
    }
}
