/*
 * Compares a repository path with a root by their directories.
 */
package norterex;

final class RepositoryPaths {
    static boolean isSame(RepositoryPath path, RepositoryRoot root) {
        return path.getDirectory().equals(root.getDirectory());
    }
}
