package norterex;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * File helpers.
 */
public final class FileOps {
    private FileOps() {
    }

    /** Creates the file; the suffix is used as given (no dot is added). */
    @NotNull
    public static File createTempFile(@NotNull String prefix, @NotNull String suffix, @NotNull File dir)
            throws IOException {
        return File.createTempFile(prefix, suffix, dir);
    }

    /**
     * Deletes a file or a directory tree. Symbolic links are deleted, not followed.
     */
    public static void deleteRecursively(@NotNull File file) throws IOException {
        final Path root = file.toPath();
        if (!Files.exists(root, LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        final List<Path> paths;
        try (Stream<Path> walk = Files.walk(root)) {
            paths = walk.sorted(Comparator.reverseOrder()).toList();
        }
        for (Path path : paths) {
            Files.delete(path);
        }
    }
}
