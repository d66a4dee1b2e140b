package norterex;

import org.jetbrains.annotations.NotNull;

/** A path below a root directory with '/' separators; ROOT ("") is the root itself. */
public record RelativePath(@NotNull String path) {
    public static final RelativePath ROOT = new RelativePath("");

    @NotNull
    public String getPath() {
        return path;
    }
}
