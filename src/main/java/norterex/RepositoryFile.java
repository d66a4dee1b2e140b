package norterex;

import java.io.File;

/** A file of a repository: the working tree's root and the path below it. */
public record RepositoryFile(File getRootDirectory, FilePath getPath) {
    @Override
    public String toString() {
        return new File(getRootDirectory, getPath.toOsPath()).getPath();
    }
}
