package norterex;

/** The repository and path a Log window shows (the root path for all of it). */
public class LogTarget {
    private final GitRoot root;
    private final FilePath file;

    public LogTarget(GitRoot root, FilePath file) {
        this.root = root;
        this.file = file;
    }

    public GitRoot getRoot() {
        return root;
    }

    public FilePath getFile() {
        return file;
    }
}
