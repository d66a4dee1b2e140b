package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** {@link FileUtils#delete} for several files. */
public final class FileDeleter {
    private FileDeleter() {
    }

    /** Deletes the files that exist; the first failure stops and is thrown. */
    public static void delete(@NotNull List<Path> files) throws IOException {
        for (Path file : files) {
            FileUtils.delete(file.toFile());
        }
    }
}
