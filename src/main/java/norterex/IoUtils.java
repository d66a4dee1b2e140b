/*
 * Reads whole streams or files into byte arrays, holding all of the content in memory.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;

public final class IoUtils {
    private IoUtils() {
    }

    /** Reads the stream to its end and closes it. */
    @NotNull
    public static byte[] readStream(@NotNull InputStream in) throws IOException {
        // try (in) closes the stream even when reading throws.
        try (in) {
            return in.readAllBytes();
        }
    }

    @NotNull
    public static byte[] readFile(@NotNull File file) throws IOException {
        // A missing or unreadable file fails with the IOException from Files.
        return Files.readAllBytes(file.toPath());
    }
}
