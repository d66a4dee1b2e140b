package norterex;

/** The Log of one file (or folder) of a repository. */
public final class FileLogTarget extends LogTarget {
    public FileLogTarget(RepositoryRoot root, FilePath file) {
        super(root, file);
    }
}
