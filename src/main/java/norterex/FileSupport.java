package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/** File helpers under the name some files use. */
public final class FileSupport {
    private FileSupport() {
    }

    /** Deletes a file if it exists. */
    public static void delete(@NotNull File file) throws IOException {
        FileUtils.delete(file);
    }

    public static void copy(@NotNull InputStream in, @NotNull OutputStream out) throws IOException {
        in.transferTo(out);
    }
}
