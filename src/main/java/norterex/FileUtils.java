package norterex;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.jetbrains.annotations.NotNull;

/**
 * File operations.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Moves source over target, replacing it. The move is atomic where the file system allows,
     * so a reader never sees a half-written target.
     */
    public static void moveFile(@NotNull Path source, @NotNull Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE);
        }
        catch (AtomicMoveNotSupportedException ex) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
