package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/** A file of a build and its payload file; files out of an archive (under "jre") have none. */
public record ControlFileEntry(FilePath path, @Nullable String value) {
    public FilePath getPath() {
        return path;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    public String getFileName() throws IOException {
        if (value == null) {
            throw new IOException("The control file names no payload for '" + path + "'.");
        }
        return value;
    }
}
