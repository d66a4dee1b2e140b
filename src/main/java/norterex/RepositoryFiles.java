package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Maps repository paths to the files of a working tree. */
public record RepositoryFiles(@NotNull File rootDir) {
    @NotNull
    public File getFile(@NotNull RepoPath path) {
        return path.isEmpty() ? rootDir : new File(rootDir, path.getPath());
    }
}
