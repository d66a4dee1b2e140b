package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** A file of the working tree and what it is. */
public record FileInfo(@NotNull File file, @NotNull RepoPath path, @NotNull FileKind kind) {
    @NotNull
    public static FileInfo of(@NotNull File file, @NotNull RepoPath path) {
        return new FileInfo(file, path, file.isDirectory() ? FileKind.DIR : file.exists() ? FileKind.FILE : FileKind.MISSING);
    }

    @NotNull
    public FileKind getKind() {
        return kind;
    }
}
