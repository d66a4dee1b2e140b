package norterex;

/** A path of a repository; the root path stands for the whole working tree. */
public record RepoEntry(RepositoryRoot root, FilePath path) {
    public boolean isRoot() {
        return path.isEmpty();
    }
}
